/*
 * Pairs a ConnectionManager with a zak response, so that running it passes both to
 * ConnectionManager.handleSignInResponse.
 */
package app.gms;

import com.google.android.gms.signin.internal.zak;

final class SignInResultRunnable implements Runnable {
    SignInResultRunnable(ConnectionManager owner, zak response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        ConnectionManager.handleSignInResponse(owner, response);
    }

    final ConnectionManager owner;
    final zak response;

}
