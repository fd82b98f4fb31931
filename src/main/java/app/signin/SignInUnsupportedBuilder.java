/*
 * Play services client builder that turns the client settings into a bundle and then throws, so
 * buildClient never returns a client to its caller.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInUnsupportedBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener callbackFailed) {
        // The bundle is built first, so any error from it surfaces before the NullPointerException
        // raised by throw null.
        android.os.Bundle value = SignInClientImpl.createBundleFromClientSettings(clientSettings);
        // this builder never creates a client
        throw null;
    }
}
