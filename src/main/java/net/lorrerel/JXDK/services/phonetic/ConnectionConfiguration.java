package net.lorrerel.JXDK.services.phonetic;

/**
 * Host and port of a server of the phonetic integration service.
 */
public final class ConnectionConfiguration {
    private final String host;
    private final int port;

    public ConnectionConfiguration(String host, int port) {
        if (host == null) throw new NullPointerException("host");
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        // Hosts compare ignoring case; ports must match exactly.
        return o instanceof ConnectionConfiguration && host.equalsIgnoreCase(((ConnectionConfiguration) o).host)
                && port == ((ConnectionConfiguration) o).port;
    }

    public int hashCode() {
        // Lower-casing the host lets hosts that differ only in case hash alike, as equals
        // requires.
        return 31 * host.toLowerCase().hashCode() + port;
    }

    public String toString() {
        return host + ":" + port;
    }
}
