/*
 * Checks that AESUtil.encrypt turns a name with slash, spaces and Cyrillic into a distinct,
 * repeatable string of only letters, digits, '_' and '-', that decrypt reverses it, and that
 * decrypt returns never-encrypted text unchanged.
 */
package com.lb.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void aHiddenNameIsUnreadableSafeAsAFileNameAndRoundTrips() {
        String name = "Holiday clip / Отпуск.mp4";
        String hidden = AESUtil.encrypt(name);
        assertNotEquals(name, hidden);
        assertFalse(hidden.contains("mp4"));
        assertTrue(hidden.matches("[A-Za-z0-9_-]+"));
        assertEquals(hidden, AESUtil.encrypt(name));
        assertEquals(name, AESUtil.decrypt(hidden));
        assertEquals("plain.mp4", AESUtil.decrypt("plain.mp4"));
    }
}
