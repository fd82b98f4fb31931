/*
 * IOException that also carries a host and an int code, both set once at construction.
 */
package okhttp3;

import java.io.IOException;

public final class HcIOException extends IOException {
    private final String host;
    private final int code;

    public HcIOException(String host, int code, String message) {
        super(message);
        this.host = host;
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getHost() {
        return this.host;
    }
}
