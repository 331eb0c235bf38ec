/*
 * Checks ARCFOUR byte by byte against known key and ciphertext pairs, and checks that ciphering
 * twice with the same key restores the input.
 */
package com.renrevia.util.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * ARCFOUR against published RC4 test vectors.
 */
public class ARCFOURTest {

    /**
     * A new ARCFOUR per call starts the keystream over, so each call ciphers from its first byte;
     * reusing one instance would continue the stream instead.
     */
    private static byte[] cipher(String key, byte[] in) throws Exception {
        ARCFOUR rc4 = new ARCFOUR(key.getBytes("US-ASCII"));
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = rc4.cipher(in[i]);
        }
        return out;
    }

    /**
     * Parses two hex digits per byte; an odd trailing digit is ignored.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void publishedVectorsAndDecipherWithTheSameKey() throws Exception {
        assertArrayEquals(hex("bbf316e8d940af0ad3"), cipher("Key", "Plaintext".getBytes("US-ASCII")));
        assertArrayEquals(hex("1021bf0420"), cipher("Wiki", "pedia".getBytes("US-ASCII")));
        byte[] ciphered = cipher("Secret", "Attack at dawn".getBytes("US-ASCII"));
        assertArrayEquals(hex("45a01f645fc35b383552544b9bf5"), ciphered);
        // The same key with a fresh keystream undoes the first pass.
        assertArrayEquals("Attack at dawn".getBytes("US-ASCII"), cipher("Secret", ciphered));
    }
}
