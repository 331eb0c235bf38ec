/*
 * Checks MD5.update and valueString against fixed digests for short strings, and against the JDK's
 * MessageDigest for every input length from 0 to 200 bytes.
 */
package com.renrevia.util.crypto;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

/**
 * MD5 against the RFC 1321 test suite.
 */
public class MD5Test {

    private static String md5(String s) {
        MD5 md5 = new MD5();
        md5.update(s);
        return md5.valueString();
    }

    @Test
    public void rfc1321TestSuite() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", md5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", md5("message digest"));
        assertEquals("c3fcd3d76192e4007dfb496cca67e13b", md5("abcdefghijklmnopqrstuvwxyz"));
        assertEquals("d174ab98d277d9f5a5611c2c9f419d9f",
                md5("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }

    @Test
    public void everyPaddingLengthAndReset() throws Exception {
        // i*7 wraps when cast, so the bytes vary across the full range.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        MD5 md5 = new MD5();
        // Lengths from 0 to 200 cover every length modulo 64, so each padding case and inputs
        // spanning several blocks are compared; reset lets one instance be reused.
        for (int n = 0; n <= data.length; n++) {
            md5.reset();
            md5.update(data, 0, n);
            StringBuffer expected = new StringBuffer();
            MessageDigest jdk = MessageDigest.getInstance("MD5");
            jdk.update(data, 0, n);
            byte[] digest = jdk.digest();
            for (int i = 0; i < digest.length; i++) {
                // ORing with 0x100 forces three hex digits, so dropping the first keeps any
                // leading zero: byte 0x0a gives 10a, then 0a.
                expected.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            assertEquals("length " + n, expected.toString(), md5.valueString());
        }
    }
}
