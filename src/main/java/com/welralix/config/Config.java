/*
 * Parses and writes tunnel configs. parse reads line by line, cuts comments, tracks the current
 * section, matches each key to a Location of that section, and hands the value to the Interface or
 * to the last Peer added. Only after the whole input does it require an [Interface] header, a
 * private key, and a public key for each peer. Bad input raises a ConfigException naming the
 * section, location and reason. serialize writes the fields back in a fixed order and leaves out
 * unset ones, while equals and hashCode compare contents.
 */
package com.welralix.config;

import com.welralix.config.ConfigException.Location;
import com.welralix.config.ConfigException.Reason;
import com.welralix.config.ConfigException.Section;
import com.welralix.crypto.Key;
import com.welralix.crypto.KeyException;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tunnel config in its text form: one [Interface] and any number of [Peer] sections of
 * "Key = value" lines. Keys and section names ignore case; '#' starts a comment.
 */
public final class Config {
    /**
     * Exists before any header is read; hasInterface in parse records whether the header actually
     * appeared.
     */
    private final Interface iface = new Interface();
    /**
     * Kept in file order; each [Peer] header appends one, and later key lines fill the last.
     */
    private final List<Peer> peers = new ArrayList<>();

    public static Config parse(final BufferedReader reader) throws IOException, ConfigException {
        final Config config = new Config();
        // Until the first header the section is TOP_LEVEL, where any key line is a syntax error.
        Section section = Section.TOP_LEVEL;
        boolean hasInterface = false;
        String line;
        while ((line = reader.readLine()) != null) {
            // Everything from the first '#' on is dropped, even inside a value: "MTU = 1420 #
            // note" becomes "MTU = 1420".
            final int hash = line.indexOf('#');
            line = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (line.isEmpty())
                continue;
            if (line.startsWith("[")) {
                if (!line.endsWith("]"))
                    throw new ConfigException(Section.TOP_LEVEL, Location.TOP_LEVEL, Reason.SYNTAX_ERROR, line);
                final String name = line.substring(1, line.length() - 1).trim();
                // A repeated [Interface] header fills the same Interface again, and its lists keep
                // growing.
                if (name.equalsIgnoreCase(Section.INTERFACE.displayName)) {
                    section = Section.INTERFACE;
                    hasInterface = true;
                } else if (name.equalsIgnoreCase(Section.PEER.displayName)) {
                    section = Section.PEER;
                    // An empty [Peer] still adds a peer, which then fails the public key check.
                    config.peers.add(new Peer());
                } else {
                    throw new ConfigException(Section.TOP_LEVEL, Location.TOP_LEVEL, Reason.UNKNOWN_SECTION, name);
                }
                continue;
            }
            // Splitting at the first '=' keeps any '=' inside the value, such as base64 padding at
            // the end of a key.
            final int equals = line.indexOf('=');
            if (section == Section.TOP_LEVEL || equals < 0)
                throw new ConfigException(section, Location.TOP_LEVEL, Reason.SYNTAX_ERROR, line);
            final String key = line.substring(0, equals).trim();
            final String value = line.substring(equals + 1).trim();
            Location location = null;
            // The loop runs over every constant, so if two matched, the last one would win.
            for (final Location l : Location.values())
                if (l.section == section && l.displayName.equalsIgnoreCase(key))
                    location = l;
            if (location == null)
                throw new ConfigException(section, Location.TOP_LEVEL, Reason.UNKNOWN_ATTRIBUTE, key);
            if (value.isEmpty())
                throw new ConfigException(section, location, Reason.MISSING_VALUE, key);
            // Errors from key, address and endpoint parsing are rewrapped with the section,
            // location and offending value.
            try {
                if (section == Section.INTERFACE)
                    config.iface.set(location, value);
                else
                    config.peers.get(config.peers.size() - 1).set(location, value);
            } catch (final KeyException | ParseException e) {
                throw new ConfigException(section, location, value, e);
            }
        }
        // These checks run after all input is read, so sections may come in any order.
        if (!hasInterface)
            throw new ConfigException(Section.TOP_LEVEL, Location.TOP_LEVEL, Reason.MISSING_SECTION, Section.INTERFACE.displayName);
        // A config without a PrivateKey line fails here; MainActivity.onConfig adds one to the
        // server's text for this reason.
        if (config.iface.privateKey == null)
            throw new ConfigException(Section.INTERFACE, Location.PRIVATE_KEY, Reason.MISSING_ATTRIBUTE, Location.PRIVATE_KEY.displayName);
        for (final Peer peer : config.peers)
            if (peer.publicKey == null)
                throw new ConfigException(Section.PEER, Location.PUBLIC_KEY, Reason.MISSING_ATTRIBUTE, Location.PUBLIC_KEY.displayName);
        return config;
    }

    /** Reads a whole number in [min, max]; the section is only used for the error. */
    private static int number(final Section section, final Location location, final String value, final int min, final int max) throws ConfigException {
        final int n;
        try {
            n = Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            throw new ConfigException(section, location, Reason.INVALID_NUMBER, value);
        }
        if (n < min || n > max)
            throw new ConfigException(section, location, Reason.INVALID_VALUE, value);
        return n;
    }

    private static void addNetworks(final List<IpNetwork> list, final String value) throws ParseException {
        for (final String item : value.split(","))
            list.add(IpNetwork.parse(item.trim()));
    }

    /** Writes "Key = value" unless the value is unset (null, empty list or 0). */
    private static void put(final StringBuilder sb, final Location location, final Object value) {
        final StringBuilder text = new StringBuilder();
        if (value instanceof List) {
            // An InetAddress goes through getHostAddress, since its toString adds a "host/"
            // prefix.
            for (final Object item : (List<?>) value)
                text.append(text.length() > 0 ? ", " : "").append(item instanceof InetAddress ? ((InetAddress) item).getHostAddress() : item);
        } else if (value != null && !value.equals(0)) {
            text.append(value);
        }
        if (text.length() > 0)
            sb.append(location.displayName).append(" = ").append(text).append('\n');
    }

    /**
     * Writes in a fixed order: [Interface] first, then each peer after a blank line. Both backends
     * pass this text on, and KernelBackend strips lines by matching "Address = ", "DNS = " and
     * "MTU = " at line start, so the key names and the "Key = value" shape matter.
     */
    public String serialize() {
        final StringBuilder sb = new StringBuilder("[Interface]\n");
        put(sb, Location.PRIVATE_KEY, iface.privateKey);
        put(sb, Location.ADDRESS, iface.addresses);
        put(sb, Location.DNS, iface.dnsServers);
        put(sb, Location.LISTEN_PORT, iface.listenPort);
        put(sb, Location.MTU, iface.mtu);
        for (final Peer peer : peers) {
            sb.append("\n[Peer]\n");
            put(sb, Location.PUBLIC_KEY, peer.publicKey);
            put(sb, Location.PRE_SHARED_KEY, peer.preSharedKey);
            put(sb, Location.ALLOWED_IPS, peer.allowedIps);
            put(sb, Location.ENDPOINT, peer.endpoint);
            put(sb, Location.PERSISTENT_KEEPALIVE, peer.persistentKeepalive);
        }
        return sb.toString();
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    @Override
    public boolean equals(final Object o) {
        // Content equality: the interface, plus the peers in order.
        return o instanceof Config && iface.equals(((Config) o).iface) && peers.equals(((Config) o).peers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(iface, peers);
    }

    /** The local end: its key, addresses, DNS servers, and optional port and MTU (0 = unset). */
    public static final class Interface {
        private final List<IpNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        private int listenPort;
        private int mtu;
        private Key privateKey;

        /**
         * PRIVATE_KEY replaces any earlier key, while ADDRESS and DNS append; every location other
         * than the four named cases is read as the MTU, which must be at least 1.
         */
        private void set(final Location location, final String value) throws ConfigException, KeyException, ParseException {
            switch (location) {
                case PRIVATE_KEY:
                    privateKey = Key.fromBase64(value);
                    break;
                case ADDRESS:
                    addNetworks(addresses, value);
                    break;
                case DNS:
                    // DNS items are single addresses, parsed without a mask.
                    for (final String item : value.split(","))
                        dnsServers.add(IpNetwork.parseAddress(item.trim()));
                    break;
                case LISTEN_PORT:
                    // 0 is accepted and means unset.
                    listenPort = number(Section.INTERFACE, location, value, 0, 65535);
                    break;
                default:
                    mtu = number(Section.INTERFACE, location, value, 1, Integer.MAX_VALUE);
            }
        }

        /**
         * Returns the live list, so changes made through it change this config.
         */
        public List<IpNetwork> getAddresses() {
            return addresses;
        }

        public List<InetAddress> getDnsServers() {
            return dnsServers;
        }

        public int getListenPort() {
            return listenPort;
        }

        public int getMtu() {
            return mtu;
        }


        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof Interface))
                return false;
            final Interface other = (Interface) o;
            return addresses.equals(other.addresses) && dnsServers.equals(other.dnsServers) && listenPort == other.listenPort
                    && mtu == other.mtu && Objects.equals(privateKey, other.privateKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(addresses, dnsServers, listenPort, mtu, privateKey);
        }
    }

    /** A remote end: its key, optional preshared key, allowed IPs, endpoint and keepalive (0 = off). */
    public static final class Peer {
        private final List<IpNetwork> allowedIps = new ArrayList<>();
        private InetEndpoint endpoint;
        private int persistentKeepalive;
        private Key preSharedKey;
        private Key publicKey;

        /**
         * Keys and the endpoint are replaced by later lines and AllowedIPs append; any other
         * location is read as the keepalive, from 0 to 65535.
         */
        private void set(final Location location, final String value) throws ConfigException, KeyException, ParseException {
            switch (location) {
                case PUBLIC_KEY:
                    publicKey = Key.fromBase64(value);
                    break;
                case PRE_SHARED_KEY:
                    preSharedKey = Key.fromBase64(value);
                    break;
                case ALLOWED_IPS:
                    addNetworks(allowedIps, value);
                    break;
                case ENDPOINT:
                    endpoint = InetEndpoint.parse(value);
                    break;
                default:
                    persistentKeepalive = number(Section.PEER, location, value, 0, 65535);
            }
        }

        public List<IpNetwork> getAllowedIps() {
            return allowedIps;
        }

        /**
         * null when the peer had no Endpoint line.
         */
        public InetEndpoint getEndpoint() {
            return endpoint;
        }




        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof Peer))
                return false;
            final Peer other = (Peer) o;
            // Lists compare in order, so the same networks listed in a different order are
            // unequal.
            return allowedIps.equals(other.allowedIps) && Objects.equals(endpoint, other.endpoint)
                    && persistentKeepalive == other.persistentKeepalive && Objects.equals(preSharedKey, other.preSharedKey)
                    && Objects.equals(publicKey, other.publicKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(allowedIps, endpoint, persistentKeepalive, preSharedKey, publicKey);
        }
    }
}
