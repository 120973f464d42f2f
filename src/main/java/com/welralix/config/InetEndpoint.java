/*
 * Parses and holds a host-and-port endpoint. parse splits at the last colon and strips brackets
 * from the host. It rejects hosts that contain an unbracketed colon or bracket, empty hosts and
 * hosts with spaces, then parses and range-checks the port. toString puts brackets back around any
 * host that holds a colon, so "[::1]:51820" parses to host "::1" and prints as it was written.
 */
package com.welralix.config;

/** A host (name, IPv4 or IPv6 address) and a UDP port: "host:port" or "[v6]:port". */
public final class InetEndpoint {
    private final String host;
    private final int port;

    private InetEndpoint(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    public static InetEndpoint parse(final String text) throws ParseException {
        // The last colon is used, so in "[fe80::1]:51820" the split falls just before 51820; with
        // no colon the host is empty and is rejected below.
        final int colon = text.lastIndexOf(':');
        String host = colon < 0 ? "" : text.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]"))
            host = host.substring(1, host.length() - 1);
        else if (host.contains(":") || host.contains("[") || host.contains("]"))
            throw new ParseException(InetEndpoint.class, text, "IPv6 addresses need brackets");
        if (host.isEmpty() || host.contains(" "))
            throw new ParseException(InetEndpoint.class, text, "Missing host or port");
        final int port;
        try {
            // An empty port, as in "host:", fails here and is reported against Integer rather than
            // InetEndpoint.
            port = Integer.parseInt(text.substring(colon + 1));
        } catch (final NumberFormatException e) {
            throw new ParseException(Integer.class, text.substring(colon + 1));
        }
        // Port 0 is accepted; 65536 and above, or a negative value, is rejected.
        if (port < 0 || port > 65535)
            throw new ParseException(InetEndpoint.class, text, "Port out of range");
        return new InetEndpoint(host, port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof InetEndpoint && host.equals(((InetEndpoint) o).host) && port == ((InetEndpoint) o).port;
    }

    @Override
    public int hashCode() {
        return host.hashCode() ^ port;
    }

    @Override
    public String toString() {
        return (host.contains(":") ? "[" + host + "]" : host) + ':' + port;
    }
}
