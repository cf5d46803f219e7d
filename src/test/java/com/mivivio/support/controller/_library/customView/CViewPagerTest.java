/*
 * Checks CViewPager's scroller, a CScroller placed in ViewPager's private mScroller field. Each
 * requested scroll duration must be multiplied by the factor set on the pager, and before any
 * factor is set the duration stays as asked.
 */
package com.mivivio.support.controller._library.customView;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.assertEquals;

import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CViewPagerTest {

    @Test
    public void scrollDurationIsScaledByTheFactor() throws Exception {
        CViewPager pager = new CViewPager(context());
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        // Read by reflection because ViewPager keeps the field private; the cast fails unless the
        // pager put a CScroller there.
        Scroller scroller = (CScroller) field.get(pager);
        scroller.startScroll(0, 0, 100, 0, 250);
        assertEquals(250, scroller.getDuration());
        pager.setScrollDurationFactor(3);
        scroller.startScroll(0, 0, 100, 0, 250);
        assertEquals(750, scroller.getDuration());
        pager.setScrollDurationFactor(0.5);
        // 251 times 0.5 is 125.5, and the expected 125 shows the product is cut down to an int.
        scroller.startScroll(0, 0, 100, 0, 251);
        assertEquals(125, scroller.getDuration());
    }
}
