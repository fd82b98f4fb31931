/*
 * Receives either an account accessor with the granted scopes, or a ConnectionResult explaining
 * why access failed.
 */
package app.gms;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public interface AuthorizationCallback {
    void onAccessGranted(com.google.android.gms.common.internal.IAccountAccessor accountAccessor,
                         Set scopes);

    void onFailure(ConnectionResult connectionResult);
}
