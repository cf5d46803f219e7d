/*
 * Checks SharedPreferencesUtil, whose get() chooses the stored type from the default's type. It
 * covers String, int, boolean, float and long values, a double, missing keys, remove() and
 * clear().
 */
package com.mivivio.support.controller._library.util;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void typedPutAndGetByTheDefaultsType() {
        Context c = context();
        // Each row is key, stored value and default; 1L << 40 does not fit in an int, so it only
        // comes back equal if kept as a long.
        Object[][] cases = {{"s", "hola", ""}, {"i", 7, 0}, {"b", true, false}, {"f", 1.5f, 0f}, {"l", 1L << 40, 0L}};
        for (Object[] k : cases) SharedPreferencesUtil.put(c, (String) k[0], k[1]);
        for (Object[] k : cases) assertEquals(k[1], SharedPreferencesUtil.get(c, (String) k[0], k[2]));
        SharedPreferencesUtil.put(c, "d", 2.5d);
        // SharedPreferences has no double type, and the double comes back as the text 2.5 when
        // read with a String default.
        assertEquals("2.5", SharedPreferencesUtil.get(c, "d", ""));
        assertEquals(3, SharedPreferencesUtil.get(c, "none", 3));
        SharedPreferencesUtil.remove(c, "i");
        assertEquals(0, SharedPreferencesUtil.get(c, "i", 0));
        SharedPreferencesUtil.clear(c);
        assertTrue(SharedPreferencesUtil.getAll(c).isEmpty());
    }
}
