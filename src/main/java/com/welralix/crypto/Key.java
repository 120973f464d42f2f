/*
 * Holds a 32-byte key, builds it from raw bytes, base64 or hex text, and writes it back as base64.
 * Each factory checks length, then contents, and throws a KeyException tagged with the format and
 * error type before any Key is built. fromBytes and getBytes clone the array, and equals and
 * hashCode compare the bytes.
 */
package com.welralix.crypto;

import android.util.Base64;

import java.util.Arrays;

/** A 32-byte Curve25519 key; its one text form is base64 (44 characters). */
public final class Key {
    public static final int LENGTH = 32;
    private static final String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final byte[] key;

    /**
     * Stores the array as given, with no copy or length check; the public factories validate
     * before calling it.
     */
    Key(final byte[] key) {
        this.key = key;
    }

    public static Key fromBytes(final byte[] bytes) throws KeyException {
        if (bytes.length != LENGTH)
            throw new KeyException(KeyFormat.BINARY, KeyException.KeyErrorType.LENGTH);
        return new Key(bytes.clone());
    }

    public static Key fromBase64(final String text) throws KeyException {
        // 32 bytes take 44 base64 characters: 43 data characters and one '=' pad.
        if (text.length() != 44)
            throw new KeyException(KeyFormat.BASE64, KeyException.KeyErrorType.LENGTH);
        // 43 alphabet characters then '='; the last one must leave no stray bits.
        for (int i = 0; i < 43; i++)
            if (BASE64_CHARS.indexOf(text.charAt(i)) < 0)
                throw new KeyException(KeyFormat.BASE64, KeyException.KeyErrorType.CONTENTS);
        // 42 characters carry 252 bits, so the 43rd adds the last 4 of the key's 256 bits; its
        // alphabet index must be a multiple of 4 so that its two low bits are zero.
        if (text.charAt(43) != '=' || BASE64_CHARS.indexOf(text.charAt(42)) % 4 != 0)
            throw new KeyException(KeyFormat.BASE64, KeyException.KeyErrorType.CONTENTS);
        return new Key(Base64.decode(text, Base64.NO_WRAP));
    }

    public static Key fromHex(final String text) throws KeyException {
        if (text.length() != LENGTH * 2)
            throw new KeyException(KeyFormat.HEX, KeyException.KeyErrorType.LENGTH);
        final byte[] bytes = new byte[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            // Character.digit accepts either case and returns -1 for anything that is not a hex
            // digit.
            final int high = Character.digit(text.charAt(i * 2), 16), low = Character.digit(text.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0)
                throw new KeyException(KeyFormat.HEX, KeyException.KeyErrorType.CONTENTS);
            // Example: "aF" gives 10 << 4 | 15 = 175, stored as byte -81.
            bytes[i] = (byte) (high << 4 | low);
        }
        return new Key(bytes);
    }

    public byte[] getBytes() {
        return key.clone();
    }

    public String asString() {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Key && Arrays.equals(key, ((Key) o).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(key);
    }

    @Override
    public String toString() {
        return asString();
    }

    public enum KeyFormat {
        BASE64,
        BINARY,
        HEX
    }
}
