package app.gms;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import java.util.Set;

import app.signin.SignInClient;

/**
 * Hands the outcome of a sign-in to its AuthorizationCallback.
 */
public final class ConnectionManager {
    private final AuthorizationCallback callback;
    private final SignInClient signInClient;
    private final Set scopes;

    public ConnectionManager(AuthorizationCallback callback, SignInClient signInClient, Set scopes) {
        this.callback = callback;
        this.signInClient = signInClient;
        this.scopes = scopes;
    }

    static AuthorizationCallback getFailureCallback(ConnectionManager manager) {
        return manager.callback;
    }

    /**
     * Success hands the account accessor and the scopes to the callback, a failed connection or
     * resolution hands over its ConnectionResult; the sign-in client is disconnected either way.
     */
    static void handleSignInResponse(ConnectionManager manager, zak response) {
        ConnectionResult result = response.zaa();
        if (result.isSuccess()) {
            zav resolution = response.zab();
            ConnectionResult resolutionResult = resolution.zaa();
            if (resolutionResult.isSuccess()) {
                manager.callback.onAccessGranted(resolution.zab(), manager.scopes);
            } else {
                manager.callback.onFailure(resolutionResult);
            }
        } else {
            manager.callback.onFailure(result);
        }
        manager.signInClient.disconnect();
    }
}
