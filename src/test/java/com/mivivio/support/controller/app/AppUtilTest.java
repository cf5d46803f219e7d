/*
 * Checks AppUtil's device and app facts against Robolectric system properties and shadows: serial
 * number, firmware, version string, generated view ids, RAM, storage size and the Play Services
 * check.
 */
package com.mivivio.support.controller.app;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowSystemProperties.override;

import android.app.*;
import android.content.Context;
import android.os.*;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void serialNumberFirmwareAndVersion() {
        Context c = context();
        override("ro.serialno", "SN123");
        assertEquals("SN123", AppUtil.getSerialNumber(c));
        assertEquals("SN123", AppUtil.getDeviceSN());
        // An empty ro.serialno falls back to Build.SERIAL.
        override("ro.serialno", "");
        assertEquals(Build.SERIAL, AppUtil.getSerialNumber(c));

        // Firmware takes the first non-empty of ro.product.firmware, ro.fota.version and
        // ro.build.display.id, tested by filling them from the lowest priority up.
        override("ro.product.firmware", "");
        override("ro.fota.version", "");
        override("ro.build.display.id", "D1");
        assertEquals("D1", AppUtil.getProductFirmware(c));
        override("ro.fota.version", "F2");
        assertEquals("F2", AppUtil.getProductFirmware(c));
        override("ro.product.firmware", "P3");
        assertEquals("P3", AppUtil.getProductFirmware(c));

        assertEquals("Mivivio Soporte v1.3.24", AppUtil.getAppVersion(c));
    }

    @Test
    public void viewIdsRamStorageAndPlayServices() throws Exception {
        Field next = AppUtil.class.getDeclaredField("sNextGeneratedId");
        next.setAccessible(true);
        ((AtomicInteger) next.get(null)).set(0x00FFFFFF);
        assertEquals(0x00FFFFFF, AppUtil.generateViewId());
        // Past 0x00FFFFFF the generator wraps to 1 rather than 0.
        assertEquals(1, AppUtil.generateViewId());
        assertEquals(2, AppUtil.generateViewId());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3_900_000_000L;
        shadowOf(context().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 3,900,000,000 bytes / 1,048,576 = 3719.35, so total RAM is given as whole megabytes:
        // "3719".
        assertEquals("3719", AppUtil.getRAM());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15_625_000, 1000, 1000);
        // ShadowStatFs uses 4096-byte blocks: 15,625,000 × 4096 = 64,000,000,000 bytes, /
        // 1,073,741,824 = 59.60 GiB, shown with one decimal; the free and available counts play no
        // part.
        assertEquals("59.6", AppUtil.getMemory());

        // Play Services is reported unavailable here, and the check shows a dialog for it.
        assertFalse(AppUtil.checkPlayServices(Robolectric.buildActivity(Activity.class).setup().get()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
