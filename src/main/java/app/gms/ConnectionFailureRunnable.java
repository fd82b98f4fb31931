/*
 * When run, it reports a new SIGN_IN_REQUIRED ConnectionResult to the failure callback that
 * ConnectionManager.getFailureCallback returns for the owner.
 */
package app.gms;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionFailureRunnable implements Runnable {

    ConnectionFailureRunnable(ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConnectionManager.getFailureCallback(owner).onFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
    }

    final ConnectionManager owner;
}
