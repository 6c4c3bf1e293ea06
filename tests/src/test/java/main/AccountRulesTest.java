/*
 * Calls Oscar's static validators directly: validateNickname returns the accepted name or null,
 * validatePassword a boolean.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a screen name and a password must keep, at sign-on and when the account changes them. */
public class AccountRulesTest {
    @Test
    public void aScreenNameHoldsLettersDigitsAndSpacesWithThreeOrMore() {
        assertEquals("Al Ice", Oscar.validateNickname("Al Ice"));
        assertNull(Oscar.validateNickname("al-ice"));
        // The test expects "a b" to fail though it is three characters long counting the space,
        // while "ab1" passes.
        assertNull(Oscar.validateNickname("a b"));
        assertEquals("ab1", Oscar.validateNickname("ab1"));
    }

    @Test
    public void aPasswordHasFourToSixteenCharacters() {
        assertFalse(Oscar.validatePassword("abc"));
        assertTrue(Oscar.validatePassword("abcd"));
        assertTrue(Oscar.validatePassword("abcdefghijklmnop"));
        // Four and sixteen characters both pass and 3 or 17 fail, so both bounds are inclusive;
        // null gives false rather than an exception.
        assertFalse(Oscar.validatePassword("abcdefghijklmnopq"));
        assertFalse(Oscar.validatePassword(null));
    }
}
