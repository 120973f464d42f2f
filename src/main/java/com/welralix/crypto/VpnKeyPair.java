/*
 * Builds an X25519 key pair with Bouncy Castle. The no-argument constructor draws a random private
 * key from SecureRandom, and both constructors derive the public key from the private one.
 */
package com.welralix.crypto;

import org.bouncycastle.math.ec.rfc7748.X25519;

import java.security.SecureRandom;

/** A Curve25519 (X25519) private key and the public key it gives. */
public final class VpnKeyPair {
    public final Key privateKey;
    public final Key publicKey;

    public VpnKeyPair() {
        this(generatePrivateKey());
    }

    public VpnKeyPair(final Key privateKey) {
        final byte[] publicBytes = new byte[Key.LENGTH];
        // X25519 reads a copy of the private bytes and writes the 32-byte public key into
        // publicBytes from offset 0.
        X25519.generatePublicKey(privateKey.getBytes(), 0, publicBytes, 0);
        this.privateKey = privateKey;
        this.publicKey = new Key(publicBytes);
    }

    private static Key generatePrivateKey() {
        final byte[] bytes = new byte[Key.LENGTH];
        X25519.generatePrivateKey(new SecureRandom(), bytes);
        return new Key(bytes);
    }
}
