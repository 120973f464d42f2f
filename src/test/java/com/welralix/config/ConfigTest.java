/*
 * Checks that Config.parse reads INI-like text with Interface and Peer sections, that serialize
 * writes it back in a canonical form, and what messages ErrorMessages.getErrorMessage builds from
 * parse failures. Every case goes through parse, which wraps the string in a BufferedReader. Each
 * failing case goes through error, which returns the message for whatever parse throws.
 */
package com.welralix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welralix.android.util.ErrorMessages;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.concurrent.CompletionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * The same strings as KeyTest's PRIVATE and PUBLIC. KEY.substring(1) is 43 characters, one
     * short of a base64 key.
     */
    private static final String KEY = "dwdtCnMYpX08FsFyUbJmRd9ML4frwJkqsXf7pR25LCo=";
    private static final String PEER_KEY = "hSDwCYkwp1R0i33ctD73Wg2/Og0mOBr066SpjqqbTmo=";
    /**
     * This is the smallest Interface section that parses, because PrivateKey is required. Each
     * failing case below therefore differs from valid input by one line.
     */
    private static final String IFACE = "[Interface]\nPrivateKey = " + KEY + "\n";
    private static final String PEER = "[Peer]\nPublicKey = " + PEER_KEY + "\n";

    private static Config parse(String text) throws Exception {
        return Config.parse(new BufferedReader(new StringReader(text)));
    }

    /** What the user reads for a config that does not parse. */
    private static String error(String text) {
        try {
            parse(text);
        } catch (Exception e) {
            return ErrorMessages.getErrorMessage(e);
        }
        // Reached only if parse returned, so input that should have been rejected fails the test
        // and shows its text.
        throw new AssertionError("parsed: " + text);
    }

    @Test
    public void parsesAndSerializesConfig() throws Exception {
        // Lower-case section and attribute names, a comment line, a trailing comment and a blank
        // line are all accepted.
        Config config = parse("# home\n[interface]\nprivatekey = " + KEY + "\nAddress = 10.0.0.2/32, fd00::2/128\nDNS = 1.1.1.1\n"
                + "ListenPort = 51820 # fixed\n\n[Peer]\nPublicKey = " + PEER_KEY + "\nAllowedIPs = 0.0.0.0/0, ::/0\n"
                + "Endpoint = [2001:db8::1]:51820\nPersistentKeepalive = 25\n");
        assertEquals(51820, config.getInterface().getListenPort());
        assertEquals("2001:db8::1", config.getPeers().get(0).getEndpoint().getHost());
        // serialize writes canonical names, drops comments and prints IPv6 addresses uncompressed:
        // fd00::2 becomes fd00:0:0:0:0:0:0:2 and ::/0 becomes 0:0:0:0:0:0:0:0/0. The endpoint
        // keeps its host as written.
        String text = IFACE + "Address = 10.0.0.2/32, fd00:0:0:0:0:0:0:2/128\nDNS = 1.1.1.1\nListenPort = 51820\n\n" + PEER
                + "AllowedIPs = 0.0.0.0/0, 0:0:0:0:0:0:0:0/0\nEndpoint = [2001:db8::1]:51820\nPersistentKeepalive = 25\n";
        assertEquals(text, config.serialize());
        // Parsing the serialized text again gives an equal Config, so the two directions agree.
        assertEquals(config, parse(text));
    }

    @Test
    public void badValuesReadAsUserText() {
        // Each message gives the problem, the value, the attribute and the section, then a hint if
        // there is one.
        String port = " in ListenPort of section Interface: must be a UDP port from 0 to 65535";
        // 5182O ends in the letter O, so it fails as a number. 65536 is a number but out of range.
        // Both get the port hint.
        assertEquals("Invalid number: 5182O" + port, error(IFACE + "ListenPort = 5182O"));
        assertEquals("Invalid value: 65536" + port, error(IFACE + "ListenPort = 65536"));
        assertEquals("Invalid value: 0 in MTU of section Interface: must be a positive whole number", error(IFACE + "MTU = 0"));
        // A 43-character key fails on length and gets a hint. A 44-character key starting with '!'
        // fails on its characters and gets none.
        assertEquals("Key has the wrong length in PrivateKey of section Interface: a base64 key is 44 characters (32 bytes)",
                error("[Interface]\nPrivateKey = " + KEY.substring(1)));
        assertEquals("Key has bad characters in PublicKey of section Peer", error(IFACE + "[Peer]\nPublicKey = !" + KEY.substring(1)));
        // The address is named without its /24 prefix.
        assertEquals("Cannot parse IP address: 10.0.0.256 in Address of section Interface", error(IFACE + "Address = 10.0.0.256/24"));
        assertEquals("Cannot parse endpoint: vpn.example.com in Endpoint of section Peer: Missing host or port",
                error(IFACE + PEER + "Endpoint = vpn.example.com"));
    }

    @Test
    public void badStructureReadsAsUserText() {
        // Structure errors name the top level as the place, except the missing attribute, which
        // names the attribute.
        assertEquals("Missing section Interface in top level", error(PEER));
        assertEquals("Missing attribute PrivateKey in PrivateKey of section Interface", error("[Interface]\nAddress = 10.0.0.2/32"));
        assertEquals("Unknown attribute Port in top level of section Interface", error(IFACE + "Port = 1"));
        assertEquals("Unknown section Peers in top level", error(IFACE + "[Peers]"));
        // An unclosed section header is a syntax error that quotes the line.
        assertEquals("Syntax error: [Interface in top level", error("[Interface\nPrivateKey = " + KEY));
        // As a failed state change hands errors on: wrapped.
        ConfigException e = assertThrows(ConfigException.class, () -> parse(IFACE + "MTU = x"));
        // The message is the same with or without the CompletionException wrapper. A wrapped
        // exception that is not a config error shows its own message.
        assertEquals(ErrorMessages.getErrorMessage(e), ErrorMessages.getErrorMessage(new CompletionException(e)));
        assertEquals("VPN permission not granted", ErrorMessages.getErrorMessage(new CompletionException(new IllegalStateException("VPN permission not granted"))));
        // A null exception still yields a fixed message.
        assertEquals("Unknown error", ErrorMessages.getErrorMessage(null));
    }
}
