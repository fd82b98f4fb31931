/*
 * UnknownHostException that also records a host name, set once in the constructor.
 */
package okhttp3;

import java.net.UnknownHostException;

public final class HcUnknownHostException extends UnknownHostException {
    private final String host;

    public HcUnknownHostException(String host, String message) {
        super(message);
        this.host = host;
    }

    public final String getHost() {
        return this.host;
    }
}
