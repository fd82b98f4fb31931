/*
 * Play services API client that can disconnect and take a sign-in result.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

import results.SignInResult;

public interface SignInClient extends Api.Client {

    void disconnect();

    void deliver(SignInResult result);
}
