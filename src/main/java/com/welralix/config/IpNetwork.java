/*
 * Parses "address/prefix" text into an InetAddress and a prefix length. parseAddress passes text
 * to InetAddress.getByName only once a regex shows it is a dotted IPv4 or colon-bearing IPv6
 * literal. parse then takes the largest allowed prefix from the address's byte length and uses it
 * when the text has no slash. Equality and hashing combine the address and the prefix.
 */
package com.welralix.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/** An IP address with a prefix length: "address/prefix" (the full length when left out). */
public final class IpNetwork {
    /**
     * Four dot-separated decimal parts, each from 0 to 255.
     */
    private static final Pattern V4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    /**
     * A loose IPv6 shape of hex digits, dots and colons with at least one colon; getByName does
     * the real validation of the bracketed literal.
     */
    private static final Pattern V6 = Pattern.compile("[0-9a-fA-F.]*:[0-9a-fA-F:.]*");

    private final InetAddress address;
    private final int mask;

    private IpNetwork(final InetAddress address, final int mask) {
        this.address = address;
        this.mask = mask;
    }

    /** Reads a numeric address only, so it never looks a name up. */
    static InetAddress parseAddress(final String text) throws ParseException {
        try {
            if (V4.matcher(text).matches())
                return InetAddress.getByName(text);
            if (V6.matcher(text).matches())
                return InetAddress.getByName('[' + text + ']');
        } catch (final UnknownHostException ignored) {
        }
        // Reached both when neither pattern matches and when getByName rejects a literal that did
        // match.
        throw new ParseException(InetAddress.class, text);
    }

    public static IpNetwork parse(final String text) throws ParseException {
        final int slash = text.indexOf('/');
        final InetAddress address = parseAddress(slash < 0 ? text : text.substring(0, slash));
        final int max = address.getAddress().length * 8;
        if (slash < 0)
            return new IpNetwork(address, max);
        final int mask;
        try {
            mask = Integer.parseInt(text.substring(slash + 1));
        } catch (final NumberFormatException e) {
            throw new ParseException(Integer.class, text.substring(slash + 1));
        }
        if (mask < 0 || mask > max)
            throw new ParseException(IpNetwork.class, text, "Invalid network mask");
        return new IpNetwork(address, mask);
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IpNetwork && address.equals(((IpNetwork) o).address) && mask == ((IpNetwork) o).mask;
    }

    @Override
    public int hashCode() {
        return address.hashCode() ^ mask;
    }

    @Override
    public String toString() {
        // The prefix is always printed, even when the input left it out.
        return address.getHostAddress() + '/' + mask;
    }
}
