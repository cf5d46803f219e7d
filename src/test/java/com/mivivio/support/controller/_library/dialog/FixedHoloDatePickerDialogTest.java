/*
 * Opens FixedHoloDatePickerDialog under the app theme and under MainDialogTheme. Under both, the
 * picker must show spinners without a calendar and start on the given date. Pressing the positive
 * button must pass the chosen date to the listener.
 */
package com.mivivio.support.controller._library.dialog;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.mivivio.support.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FixedHoloDatePickerDialogTest {

    @Test
    public void showsSpinnersWithTheDateAndReturnsThePickedOne() throws Exception {
        // The app theme gives the calendar picker, which is replaced; MainDialogTheme gives spinners already.
        for (Context themed : new Context[]{context(), new ContextThemeWrapper(context(), R.style.MainDialogTheme)}) {
            int[] picked = new int[1];
            FixedHoloDatePickerDialog dialog = new FixedHoloDatePickerDialog(themed,
                    (view, year, month, day) -> picked[0] = year * 10000 + month * 100 + day, 1990, 4, 17);
            dialog.show();
            DatePicker picker = dialog.getDatePicker();
            assertTrue(picker.getSpinnersShown());
            assertFalse(picker.getCalendarViewShown());
            assertEquals(19900417, picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth());

            // January is month 0, so the packed result expected below is 19910002.
            picker.updateDate(1991, 0, 2);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            // Dialog button clicks are delivered through a message on the main looper, so the
            // looper runs before picked is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(19910002, picked[0]);
        }
    }
}
