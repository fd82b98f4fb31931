/*
 * Play services client builder that creates a SignInClientImpl from the given context, looper,
 * callbacks and client settings. It also passes a bundle derived from those same settings and the
 * literal true.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object attr, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener callbackFailed) {
        // Throws ClassCastException when the options object is not a SignInOptions; null passes
        // the cast.
        SignInOptions options = (SignInOptions) attr;
        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), callbacks, callbackFailed);
    }
}
