package com.mivivio.support.controller._library.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

    private static Calendar at(int y, int m, int d, int h, int min, int s) {
        return new GregorianCalendar(y, m - 1, d, h, min, s);
    }

    private static void same(Calendar expected, Calendar actual) {
        assertEquals(expected.getTimeInMillis(), actual.getTimeInMillis());
    }

    @Test
    public void parsesAndFormats() {
        same(at(2024, 2, 29, 0, 0, 0), DateUtil.getCalendarFromString("2024-02-29"));
        same(at(2024, 2, 29, 0, 0, 0), DateUtil.calendarFromStringYYYYMMDD("2024-02-29"));
        same(at(2024, 3, 1, 10, 5, 7), DateUtil.getCalendarFromString("01/03/2024 10:05:07", "dd/MM/yyyy HH:mm:ss"));
        same(at(2024, 3, 1, 10, 5, 0), DateUtil.getCalendarFromString("2024-03-01", "10:05", "yyyy-MM-dd HH:mm"));
        assertNull(DateUtil.getCalendarFromString("29/02/2024"));
        assertEquals("29-02-2024", DateUtil.dateToString(at(2024, 2, 29, 8, 0, 0)));
        assertEquals("2024-02-29 08:09:03", DateUtil.dateToString(at(2024, 2, 29, 8, 9, 3), "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2:05", DateUtil.getHourStringFromMinutes(125));
        same(at(2024, 3, 1, 0, 10, 0), DateUtil.addMinutes(at(2024, 2, 29, 23, 50, 0), 20));
        same(at(2024, 2, 2, 9, 0, 0), DateUtil.addDays(at(2024, 1, 30, 9, 0, 0), 3));
        assertEquals(3, DateUtil.daysBetweenIncludingBoth(at(2024, 2, 28, 0, 0, 0), at(2024, 3, 1, 0, 0, 0)));
    }

    @Test
    public void weekMonthAndYearBounds() {
        same(at(2024, 1, 1, 0, 0, 0), DateUtil.getMonday(at(2024, 1, 3, 15, 0, 0)));
        same(at(2024, 1, 7, 23, 59, 59), DateUtil.getSunday(at(2024, 1, 3, 15, 0, 0)));
        same(at(2023, 12, 25, 0, 0, 0), DateUtil.getMonday(at(2023, 12, 31, 15, 0, 0)));
        same(at(2023, 12, 31, 23, 59, 59), DateUtil.getSunday(at(2023, 12, 31, 15, 0, 0)));
        same(at(2024, 2, 1, 0, 0, 0), DateUtil.getMonthFirstDay(at(2024, 2, 10, 15, 0, 0)));
        same(at(2024, 2, 29, 23, 59, 59), DateUtil.getMonthLastDay(at(2024, 2, 10, 15, 0, 0)));
        same(at(2024, 1, 1, 10, 30, 0), DateUtil.getYearFirstDay(at(2024, 5, 5, 10, 30, 0)));
        same(at(2024, 12, 31, 10, 30, 0), DateUtil.getYearLastDay(at(2024, 5, 5, 10, 30, 0)));
        same(at(2024, 5, 5, 0, 0, 0), DateUtil.getStartOfDay(at(2024, 5, 5, 10, 30, 0)));
        same(at(2024, 5, 5, 23, 59, 59), DateUtil.getEndOfDay(at(2024, 5, 5, 10, 30, 0)));
    }

    @Test
    public void yearsDatesAndQuality() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        assertEquals(30, DateUtil.getYears(born));
        born.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtil.getYears(born));

        Calendar tuesday = at(2024, 12, 31, 12, 0, 0);
        assertTrue(DateUtil.isOnDate(1, tuesday, at(2024, 1, 1, 0, 0, 0)));
        assertFalse(DateUtil.isOnDate(1, tuesday, at(2025, 1, 1, 0, 0, 0)));
        assertTrue(DateUtil.isOnDate(2, tuesday, at(2024, 12, 1, 0, 0, 0)));
        assertFalse(DateUtil.isOnDate(2, tuesday, at(2023, 12, 31, 0, 0, 0)));
        assertTrue(DateUtil.isOnDate(3, tuesday, at(2024, 12, 30, 0, 0, 0)));
        assertTrue(DateUtil.isOnDate(3, tuesday, at(2025, 1, 5, 23, 0, 0)));
        assertFalse(DateUtil.isOnDate(3, tuesday, at(2025, 1, 6, 0, 0, 0)));
        assertTrue(DateUtil.isOnDate(6, tuesday, at(2024, 12, 31, 23, 0, 0)));
        assertFalse(DateUtil.isOnDate(6, tuesday, at(2024, 12, 30, 12, 0, 0)));
        assertFalse(DateUtil.isOnDate(4, tuesday, tuesday));

        assertEquals(70, DateUtil.getQualityPercentage(6, 2, 2), 1e-9);
        assertEquals(50, DateUtil.getQualityPercentage(0, 4, 0), 1e-9);
        assertEquals(100, DateUtil.getQualityPercentage(10, 0, 0), 1e-9);
        assertEquals(0, DateUtil.getQualityPercentage(0, 0, 0), 1e-9);
    }
}
