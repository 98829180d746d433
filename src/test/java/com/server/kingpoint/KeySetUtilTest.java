/*
 * Checks KeySetUtil with the key that getKey returns for "1.0": a text with quotes and non-ASCII
 * characters must come back unchanged after encrypt then decrypt, and empty or null input must
 * give an empty string.
 */
package com.server.kingpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class KeySetUtilTest {

    @Test
    public void encryptThenDecryptGivesThePlaintextBack() {
        String key = KeySetUtil.getKey("1.0");
        String plain = "{\"mobile\":\"13800000000\",\"城市\":\"深圳\"}";
        String cipher = KeySetUtil.encrypt(key, plain);
        // Checks that encrypt really changed the text rather than passing it through.
        assertNotEquals(plain, cipher);
        assertEquals(plain, KeySetUtil.decrypt(key, cipher));
    }

    @Test
    public void emptyInputStaysEmpty() {
        String key = KeySetUtil.getKey("1.0");
        assertEquals("", KeySetUtil.encrypt(key, ""));
        // decrypt maps null to an empty string, not to null.
        assertEquals("", KeySetUtil.decrypt(key, null));
    }
}
