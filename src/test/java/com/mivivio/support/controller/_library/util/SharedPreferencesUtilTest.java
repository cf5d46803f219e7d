package com.mivivio.support.controller._library.util;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void typedPutAndGetByTheDefaultsType() {
        Context c = context();
        SharedPreferencesUtil.put(c, "s", "hola");
        SharedPreferencesUtil.put(c, "i", 7);
        SharedPreferencesUtil.put(c, "b", true);
        SharedPreferencesUtil.put(c, "f", 1.5f);
        SharedPreferencesUtil.put(c, "l", 1L << 40);
        SharedPreferencesUtil.put(c, "d", 2.5d);
        assertEquals("hola", SharedPreferencesUtil.get(c, "s", ""));
        assertEquals(7, SharedPreferencesUtil.get(c, "i", 0));
        assertEquals(true, SharedPreferencesUtil.get(c, "b", false));
        assertEquals(1.5f, SharedPreferencesUtil.get(c, "f", 0f));
        assertEquals(1L << 40, SharedPreferencesUtil.get(c, "l", 0L));
        assertEquals("2.5", SharedPreferencesUtil.get(c, "d", ""));
        assertEquals(3, SharedPreferencesUtil.get(c, "none", 3));

        SharedPreferencesUtil.remove(c, "i");
        assertFalse(SharedPreferencesUtil.contains(c, "i"));
        assertEquals(0, SharedPreferencesUtil.get(c, "i", 0));
        SharedPreferencesUtil.clear(c);
        assertTrue(SharedPreferencesUtil.getAll(c).isEmpty());
    }
}
