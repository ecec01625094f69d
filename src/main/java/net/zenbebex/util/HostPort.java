/*
 * Holds an unchanging pair of host and port, as parsed from a connection string, and writes it
 * back as host:port.
 */
package net.zenbebex.util;

public final class HostPort {
    private final String host;
    private final int port;

    public HostPort(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    /**
     * "host:port"
     */
    public String value() {
        return host + ':' + port;
    }
}
