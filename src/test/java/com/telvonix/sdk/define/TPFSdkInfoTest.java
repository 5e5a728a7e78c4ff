/*
 * Checks how TPFSdkInfo reads JSON text and typed values. Every value is kept as text and parsed
 * on each read, and a missing or unparseable value reads as null or false rather than throwing.
 */
package com.telvonix.sdk.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class TPFSdkInfoTest {

    @Test
    public void keepsEveryKeyOfAJsonObjectAsText() throws Exception {
        // The nested Extra object comes back as JSON text, and the number 600 and the string "600"
        // both read as the Integer 600.
        TPFSdkInfo info = new TPFSdkInfo("{\"Amount\":600,\"Price\":\"600\",\"Extra\":{\"OrderId\":\"o1\"},\"On\":true}");

        assertEquals("o1", new JSONObject(info.getString("Extra")).getString("OrderId"));
        assertEquals(Integer.valueOf(600), info.getInt("Amount"));
        assertEquals(Integer.valueOf(600), info.getInt("Price"));
        assertTrue(info.getBoolean("On"));
        assertEquals("600", new JSONObject(info.toJson()).getString("Amount"));
        // Text that is not JSON gives an empty info rather than an exception.
        assertFalse(new TPFSdkInfo("not json").contains("Amount"));
    }

    @Test
    public void numbersAndFlagsReadNullOrFalseWhenAbsentOrMalformed() {
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("Half", "1.5");
        info.put("Name", "gems");
        info.put("Big", "5000000000");
        info.put("Flag", "0");

        assertNull(info.getInt("Missing"));
        assertNull(info.getInt("Half"));
        assertNull(info.getInt("Name"));
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so getInt gives null while getLong
        // reads it whole.
        assertNull(info.getInt("Big"));
        assertEquals(Long.valueOf(5000000000L), info.getLong("Big"));
        assertNull(info.getString("Missing"));
        // "0" reads as false, and so does a key that is absent.
        assertFalse(info.getBoolean("Flag"));
        assertFalse(info.getBoolean("Missing"));
    }
}
