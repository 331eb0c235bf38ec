/*
 * Checks that encodePassword gives 32 lowercase hex digits and the same value for the same user,
 * password and transaction id. It also checks that the value changes when the transaction id or
 * the password's case changes.
 */
package com.renrevia.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The password encoding that login sends to the engine.
 */
public class SecurityHelper13Test {

    @Test
    public void sameInputsSameValueAnotherTransactionAnotherValue() throws Exception {
        String encoded = SecurityHelper13.encodePassword("bob", "secret", 7);

        assertTrue(encoded.matches("[0-9a-f]{32}"));
        assertEquals(encoded, SecurityHelper13.encodePassword("bob", "secret", 7));
        assertFalse(encoded.equals(SecurityHelper13.encodePassword("bob", "secret", 8)));
        assertFalse(encoded.equals(SecurityHelper13.encodePassword("bob", "Secret", 7)));
    }
}
