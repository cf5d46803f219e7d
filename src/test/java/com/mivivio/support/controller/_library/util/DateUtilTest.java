/*
 * Checks DateUtil's parsing and formatting, week, month and year bounds, whole-year age, period
 * matching and quality percentage. All cases use calendars built in the default time zone. at()
 * takes a one-based month and converts it to Calendar's zero-based one. same() compares instants
 * rather than calendar fields.
 */
package com.mivivio.support.controller._library.util;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.*;

public class DateUtilTest {

    private static Calendar at(int y, int m, int d, int h, int min, int s) {
        return new GregorianCalendar(y, m - 1, d, h, min, s);
    }

    private static void same(Calendar expected, Calendar actual) {
        assertEquals(expected.getTime(), actual.getTime());
    }

    @Test
    public void parsesFormatsAndBounds() {
        same(at(2024, 2, 29, 0, 0, 0), DateUtil.calendarFromStringYYYYMMDD("2024-02-29"));
        same(at(2024, 3, 1, 10, 5, 7), DateUtil.getCalendarFromString("01/03/2024 10:05:07", "dd/MM/yyyy HH:mm:ss"));
        same(at(2024, 3, 1, 10, 5, 0), DateUtil.getCalendarFromString("2024-03-01", "10:05", "yyyy-MM-dd HH:mm"));
        // The one-argument parser returns null for this date-only string.
        assertNull(DateUtil.getCalendarFromString("29/02/2024"));
        assertEquals("29-02-2024 08:09", DateUtil.dateToString(at(2024, 2, 29, 8, 9, 3), "dd-MM-yyyy HH:mm"));

        // Wednesday 3 January 2024, Sunday 31 December 2023 and Sunday 5 May 2024.
        Calendar wed = at(2024, 1, 3, 15, 0, 0), sun = at(2023, 12, 31, 15, 0, 0), may = at(2024, 5, 5, 10, 30, 0);
        // Weeks run Monday 00:00:00 to Sunday 23:59:59, so a Sunday closes its week: 31 December
        // 2023 belongs to the week starting 25 December.
        same(at(2024, 1, 1, 0, 0, 0), DateUtil.getMonday(wed));
        same(at(2024, 1, 7, 23, 59, 59), DateUtil.getSunday(wed));
        same(at(2023, 12, 25, 0, 0, 0), DateUtil.getMonday(sun));
        same(at(2023, 12, 31, 23, 59, 59), DateUtil.getSunday(sun));
        same(at(2024, 5, 1, 0, 0, 0), DateUtil.getMonthFirstDay(may));
        same(at(2024, 2, 29, 23, 59, 59), DateUtil.getMonthLastDay(at(2024, 2, 10, 15, 0, 0)));
        // The year bounds keep the input's time of day, 10:30, while the week and month bounds
        // reset it.
        same(at(2024, 1, 1, 10, 30, 0), DateUtil.getYearFirstDay(may));
        same(at(2024, 12, 31, 10, 30, 0), DateUtil.getYearLastDay(may));
    }

    @Test
    public void yearsDatesAndQuality() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        // Exactly thirty years ago counts as thirty. Moving the birth date one day later means
        // this year's birthday has not come yet, giving 29.
        assertEquals(30, DateUtil.getYears(born));
        born.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtil.getYears(born));

        Calendar tue = at(2024, 12, 31, 12, 0, 0);
        // With Tuesday 31 December 2024 as reference, code 3 accepts Monday 30 December and Sunday
        // 5 January 23:00 but not Monday 6 January 00:00. Code 4 rejects even the reference
        // instant itself.
        assertTrue(DateUtil.isOnDate(1, tue, at(2024, 1, 1, 0, 0, 0)));
        assertFalse(DateUtil.isOnDate(2, tue, at(2023, 12, 31, 0, 0, 0)));
        assertTrue(DateUtil.isOnDate(3, tue, at(2024, 12, 30, 0, 0, 0)));
        assertTrue(DateUtil.isOnDate(3, tue, at(2025, 1, 5, 23, 0, 0)));
        assertFalse(DateUtil.isOnDate(3, tue, at(2025, 1, 6, 0, 0, 0)));
        assertFalse(DateUtil.isOnDate(6, tue, at(2024, 12, 30, 12, 0, 0)));
        assertFalse(DateUtil.isOnDate(4, tue, tue));

        // Both non-zero cases fit (first + second/2) / total × 100: (6 + 1) / 10 gives 70 and 2 /
        // 4 gives 50. All zeros give 0 instead of a division by zero.
        assertEquals(70, DateUtil.getQualityPercentage(6, 2, 2), 1e-9);
        assertEquals(50, DateUtil.getQualityPercentage(0, 4, 0), 1e-9);
        assertEquals(0, DateUtil.getQualityPercentage(0, 0, 0), 1e-9);
    }
}
