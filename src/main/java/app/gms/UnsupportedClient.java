/*
 * Connectionless client bound to one GoogleApi. The only thing it adds to its base class is the
 * stored client reference.
 */
package app.gms;

public final class UnsupportedClient extends ConnectionlessClientBase {
    private final com.google.android.gms.common.api.GoogleApi client;
    public UnsupportedClient(com.google.android.gms.common.api.GoogleApi client) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.client = client;
    }
}
