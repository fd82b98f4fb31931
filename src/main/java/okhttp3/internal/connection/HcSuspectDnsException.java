/*
 * ConnectException that copies the host, IP and port from a socket address when it is built and
 * keeps the original ConnectException as its cause. The getters return those copies, and isValid
 * checks that a host and a usable port were recorded.
 */
package okhttp3.internal.connection;

import java.net.ConnectException;
import java.net.InetSocketAddress;

public final class HcSuspectDnsException extends ConnectException {
    private String remoteHost;
    private String remoteIP;
    private int remotePort;

    public HcSuspectDnsException(InetSocketAddress inputRemoteAddress, ConnectException cause) {
        super();
        // InetSocketAddress.getHostName can perform a reverse DNS lookup when the address was
        // built from a literal IP.
        this.remoteHost = inputRemoteAddress.getHostName();
        this.remotePort = inputRemoteAddress.getPort();
        // An unresolved address has no InetAddress, so the IP stays null in that case.
        if (inputRemoteAddress.getAddress() != null) {
            this.remoteIP = inputRemoteAddress.getAddress().getHostAddress();
        } else {
            this.remoteIP = null;
        }
        initCause(cause);
    }

    public final String getHost() {
        return this.remoteHost;
    }

    public final String getIp() {
        return this.remoteIP;
    }

    public final int getPort() {
        return this.remotePort;
    }

    /**
     * Needs a non-null host and a port of at least zero; since InetSocketAddress ports range from
     * 0 to 65535, a non-null host is enough to pass.
     */
    public final boolean isValid() {
        return this.remoteHost != null && this.remotePort > -1;
    }
}
