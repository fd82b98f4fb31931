package app.gms;

import com.google.android.gms.common.ConnectionResult;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface ConnectionFailedListener {
    /**
     * Callback providing the error data as a ConnectionResult object.
     *
     * @param result the result of the connection attempt
     */
    void onConnectionFailed(ConnectionResult result);
}
