/*
 * Sets two properties through SystemPropertiesUtil and reads them back as a String, Integer, Long
 * and Boolean. It then checks that a key never set gives the default.
 */
package com.mivivio.support.controller._library.util;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertiesUtilTest {

    @Test
    public void readsAndWritesProperties() {
        Context c = context();
        SystemPropertiesUtil.set(c, "persist.mivivio.n", "42");
        SystemPropertiesUtil.set(c, "persist.mivivio.b", "true");
        assertEquals("42", SystemPropertiesUtil.get(c, "persist.mivivio.n", "x"));
        // The typed getters parse the stored text "42", so the default 1 is not used.
        assertEquals(Integer.valueOf(42), SystemPropertiesUtil.getInt(c, "persist.mivivio.n", 1));
        assertEquals(Long.valueOf(42), SystemPropertiesUtil.getLong(c, "persist.mivivio.n", 1));
        assertEquals(true, SystemPropertiesUtil.getBoolean(c, "persist.mivivio.b", false));
        // For a key never set, get() returns the default passed in.
        assertEquals("x", SystemPropertiesUtil.get(c, "persist.mivivio.none", "x"));
    }
}
