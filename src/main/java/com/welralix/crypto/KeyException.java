package com.welralix.crypto;

/** A key text or byte array that is not a 32-byte key in the given format. */
public final class KeyException extends Exception {
    public final KeyErrorType type;
    public final Key.KeyFormat format;

    KeyException(final Key.KeyFormat format, final KeyErrorType type) {
        super(type + " error in " + format + " key");
        this.format = format;
        this.type = type;
    }

    public enum KeyErrorType {
        CONTENTS,
        LENGTH
    }
}
