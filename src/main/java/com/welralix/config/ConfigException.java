/*
 * Exception for config text that cannot be read, carrying a reason, the section and key where it
 * failed, and the text at fault. A caller either names a Reason directly or passes the parser
 * exception, and the reason is then derived from that exception's type. Both public constructors
 * feed one private constructor, which builds the message and fills the public fields. The nested
 * enums supply the display names used in that message, and each Location also records the Section
 * it belongs to.
 */
package com.welralix.config;

import com.welralix.crypto.KeyException;

/** A config text that cannot be read: why, where (section and key) and the text at fault. */
public final class ConfigException extends Exception {
    public final Reason reason;
    public final Section section;
    public final Location location;
    public final CharSequence text;

    public ConfigException(final Section section, final Location location, final Reason reason, final CharSequence text) {
        this(section, location, reason, text, null);
    }

    /** For a value whose own parser failed with a KeyException or ParseException. */
    public ConfigException(final Section section, final Location location, final CharSequence text, final Exception cause) {
        // A KeyException cause maps to INVALID_KEY and any other cause, such as a ParseException,
        // to INVALID_VALUE; the cause is kept as this exception's cause.
        this(section, location, cause instanceof KeyException ? Reason.INVALID_KEY : Reason.INVALID_VALUE, text, cause);
    }

    private ConfigException(final Section section, final Location location, final Reason reason, final CharSequence text, final Exception cause) {
        // Example: INVALID_NUMBER, location MTU, section Interface and text "abc" give
        // "INVALID_NUMBER at MTU in Interface: abc"; a null text drops the colon part. location
        // and section are dereferenced here, so neither may be null.
        super(reason + " at " + location.displayName + " in " + section.displayName + (text == null ? "" : ": " + text), cause);
        this.reason = reason;
        this.section = section;
        this.location = location;
        this.text = text;
    }

    public enum Reason {
        INVALID_KEY,
        INVALID_NUMBER,
        INVALID_VALUE,
        MISSING_ATTRIBUTE,
        MISSING_SECTION,
        MISSING_VALUE,
        SYNTAX_ERROR,
        UNKNOWN_ATTRIBUTE,
        UNKNOWN_SECTION
    }

    public enum Section {
        TOP_LEVEL("top level"),
        INTERFACE("Interface"),
        PEER("Peer");

        public final String displayName;

        Section(final String displayName) {
            this.displayName = displayName;
        }
    }

    /** The keys of each section, by the names the config text uses. */
    public enum Location {
        TOP_LEVEL("top level", Section.TOP_LEVEL),
        PRIVATE_KEY("PrivateKey", Section.INTERFACE),
        ADDRESS("Address", Section.INTERFACE),
        DNS("DNS", Section.INTERFACE),
        LISTEN_PORT("ListenPort", Section.INTERFACE),
        MTU("MTU", Section.INTERFACE),
        PUBLIC_KEY("PublicKey", Section.PEER),
        PRE_SHARED_KEY("PresharedKey", Section.PEER),
        ALLOWED_IPS("AllowedIPs", Section.PEER),
        ENDPOINT("Endpoint", Section.PEER),
        PERSISTENT_KEEPALIVE("PersistentKeepalive", Section.PEER);

        public final String displayName;
        /**
         * Package-private, so code outside com.welralix.config sees only displayName.
         */
        final Section section;

        Location(final String displayName, final Section section) {
            this.displayName = displayName;
            this.section = section;
        }
    }
}
