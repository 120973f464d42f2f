/*
 * Checks Key's base64, hex and raw-byte parsers against one 32-byte key, and checks the format and
 * error type that each KeyException reports. Also checks VpnKeyPair's public-key derivation. The
 * fails helper asserts both fields of the thrown exception, so a case passes only if the right
 * parser rejects the input for the right reason.
 */
package com.welralix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {
    // RFC 7748 section 6.1: Alice's private key and the public key it gives.
    private static final String PRIVATE_HEX = "77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a";
    /**
     * Holds the same 32 bytes as PRIVATE_HEX, which the test confirms with fromHex.
     */
    private static final String PRIVATE = "dwdtCnMYpX08FsFyUbJmRd9ML4frwJkqsXf7pR25LCo=";
    private static final String PUBLIC = "hSDwCYkwp1R0i33ctD73Wg2/Og0mOBr066SpjqqbTmo=";

    private static void fails(Key.KeyFormat format, KeyException.KeyErrorType type, ThrowingRunnable parse) {
        KeyException e = assertThrows(KeyException.class, parse);
        assertEquals(format, e.format);
        assertEquals(type, e.type);
    }

    @Test
    public void parsesKeysAndDerivesPublicKey() throws KeyException {
        Key key = Key.fromBase64(PRIVATE);
        assertEquals(PRIVATE, key.asString());
        assertEquals(key, Key.fromHex(PRIVATE_HEX));
        assertEquals(key, Key.fromBytes(key.getBytes()));

        // 43 characters is reported as LENGTH. The same length with a '!' in front is reported as
        // CONTENTS.
        fails(Key.KeyFormat.BASE64, KeyException.KeyErrorType.LENGTH, () -> Key.fromBase64(PRIVATE.substring(1)));
        fails(Key.KeyFormat.BASE64, KeyException.KeyErrorType.CONTENTS, () -> Key.fromBase64("!" + PRIVATE.substring(1)));
        // 'p' leaves stray bits in the last character, so this is not 32 bytes.
        fails(Key.KeyFormat.BASE64, KeyException.KeyErrorType.CONTENTS, () -> Key.fromBase64(PRIVATE.substring(0, 42) + "p="));
        // 65 hex digits is a LENGTH error. 64 digits with a 'g' is a CONTENTS error.
        fails(Key.KeyFormat.HEX, KeyException.KeyErrorType.LENGTH, () -> Key.fromHex(PRIVATE_HEX + "0"));
        fails(Key.KeyFormat.HEX, KeyException.KeyErrorType.CONTENTS, () -> Key.fromHex("g" + PRIVATE_HEX.substring(1)));
        fails(Key.KeyFormat.BINARY, KeyException.KeyErrorType.LENGTH, () -> Key.fromBytes(new byte[31]));

        // The private key must derive the known public key.
        assertEquals(PUBLIC, new VpnKeyPair(Key.fromBase64(PRIVATE)).publicKey.asString());
        VpnKeyPair pair = new VpnKeyPair();
        // A fresh pair round-tripped through base64 must derive the same public key.
        assertEquals(pair.publicKey, new VpnKeyPair(Key.fromBase64(pair.privateKey.asString())).publicKey);
        // Two new pairs must differ, so generation does not hand back a fixed key.
        assertNotEquals(pair.privateKey, new VpnKeyPair().privateKey);
    }
}
