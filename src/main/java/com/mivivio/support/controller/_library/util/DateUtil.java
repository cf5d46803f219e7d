/*
 * Calendar helpers for formatting, parsing, day arithmetic and period bounds (day, week, month,
 * year), plus a schedule-period test and a quality score. Most arithmetic builds a new
 * GregorianCalendar from the input's fields and relies on lenient normalization to carry overflow
 * into the next month or year. Inputs are therefore left unmodified, and milliseconds drop to
 * zero. Weeks run Monday to Sunday, and day bounds are midnight and 23:59:59 in the default time
 * zone.
 */
package com.mivivio.support.controller._library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Durations in milliseconds: a minute is 60,000 and a day 86,400,000.
     */
    public static long SECOND_TIME = 1000;
    public static long MINUTE_TIME = 60 * SECOND_TIME;
    public static long HOUR_TIME = 60 * MINUTE_TIME;
    public static long DAY_TIME = 24 * HOUR_TIME;

    public static boolean isToday(Calendar calendar) {
        // Compares year, month and day with the current time in the default time zone; time of day
        // is ignored.
        return (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public static String dateToString(Calendar date, String formatString) {
        // A null date gives the literal text "null date" instead of throwing.
        if (date == null) return "null date";
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.getDefault());
        return formatter.format(date.getTime());
    }

    public static String dateToString(Calendar date) {
        if (date == null) return "null date";
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return formatter.format(date.getTime());
    }

    public static String getHourStringFromMinutes(long minutes) {
        String firstPart = Long.toString(minutes / 60);
        String secondPart = Long.toString(minutes % 60);

        // Hours are not padded but minutes are: 125 gives "2:05" and 600 gives "10:00".
        return firstPart + ":" + (secondPart.length() == 1 ? "0" + secondPart : secondPart);
    }

    public static Calendar getCalendarFromString(String dateString) {
        try {
            // Yields midnight of the parsed day; on a ParseException the trace is printed and null
            // returned, so callers must check for null.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Calendar getCalendarFromString(String dateString, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static Calendar getCalendarFromString(String date, String time, String pattern) {
        try {
            // Date and time are joined with one space, so the pattern must contain that space,
            // e.g. "dd/MM/yyyy HH:mm" with time "14:30".
            Date _date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date + " " + time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(_date);

            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static Calendar calendarFromStringYYYYMMDD(String stringYYYYMMDD) {
        // Expects at least three dash-separated numbers and throws on anything else instead of
        // returning null; Calendar months are zero-based, so month 3 becomes 2.
        String[] strToday = stringYYYYMMDD.split("-");
        return new GregorianCalendar(Integer.parseInt(strToday[0]), Integer.parseInt(strToday[1]) - 1, Integer.parseInt(strToday[2]));
    }

    public static Calendar calendarFromUnixTime(Long timestamp) {
        Calendar c = Calendar.getInstance();
        // The value is taken as milliseconds since the epoch; a null Long fails on unboxing.
        c.setTimeInMillis(timestamp);

        return c;
    }

    public static Calendar getMonday(Calendar cal) {
        Calendar monday = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this is the distance back to Monday: a
        // Wednesday (4) gives 2, and Sunday gives -1, mapped to 6 to reach the previous Monday.
        int daysToSubtract = monday.get(Calendar.DAY_OF_WEEK) - 2;
        daysToSubtract = daysToSubtract == -1 ? 6 : daysToSubtract;
        monday = addDays(monday, -daysToSubtract);
        return monday;
    }

    public static Calendar getSunday(Calendar cal) {
        Calendar sunday = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // Distance forward to Sunday: Monday (2) gives 6, Saturday (7) gives 1, and Sunday (1)
        // gives 7, mapped to 0 so a Sunday stays put.
        int daysToAdd = 8 - sunday.get(Calendar.DAY_OF_WEEK);
        daysToAdd = daysToAdd == 7 ? 0 : daysToAdd;
        return addDays(sunday, daysToAdd);
    }

    public static Calendar addDays(Calendar cal, int days) {
        // Adding to the day field and letting the lenient calendar normalize carries into month
        // and year: day 30 plus 5 in a 31-day month becomes day 4 of the next month.
        return new GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + days,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
        );
    }

    public static Calendar addMinutes(Calendar cal, int minutes) {
        // Minute overflow carries the same way: 23:50 plus 15 minutes becomes 00:05 of the next
        // day.
        return new GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE) + minutes,
                cal.get(Calendar.SECOND)
        );
    }

    public static Calendar getMonthFirstDay(Calendar cal) {
        Calendar newCal = new GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        // Steps back to day 1 from midnight: day 17 subtracts 16.
        return addDays(newCal, -(cal.get(Calendar.DAY_OF_MONTH) - 1));
    }

    public static Calendar getMonthLastDay(Calendar cal) {
        Calendar newCal = new GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                23, 59, 59
        );
        // getActualMaximum is read from the input, so day 10 of a 30-day month adds 20, ending at
        // 23:59:59 of the last day.
        return addDays(newCal, (cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Whole years elapsed up to today: the year difference drops by one before this year's month
     * and day reach c1's, e.g. c1 on month 5 day 20, today month 5 day 10 thirty years later gives
     * 29.
     */
    public static int getYears(Calendar c1) {
        Calendar today = Calendar.getInstance();
        int diff = today.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < c1.get(Calendar.MONTH)) {
            diff--;
        } else {
            if (today.get(Calendar.MONTH) == c1.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < c1.get(Calendar.DAY_OF_MONTH)) {
                diff--;
            }
        }
        return diff;
    }

    public static Calendar getYearFirstDay(Calendar cal) {
        // Unlike the month version this keeps the input's time of day: DAY_OF_YEAR 40 subtracts
        // 39.
        return addDays(cal, -(cal.get(Calendar.DAY_OF_YEAR) - 1));
    }

    public static Calendar getYearLastDay(Calendar cal) {
        // getActualMaximum gives 365 or 366, so the result is the last day of the input's year at
        // the input's time of day.
        return addDays(cal, (cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR)));
    }

    public static Calendar getStartOfDay(Calendar cal) {
        return new GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        );
    }

    public static Calendar getEndOfDay(Calendar cal) {
        return new GregorianCalendar(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                23, 59, 59
        );
    }

    // Start y end días pasados en inclusive
    public static long daysBetweenIncludingBoth(final Calendar startDate, final Calendar endDate) {
        long days = 1;

        // Steps a clone forward one day while it is before endDate, so the count depends on time
        // of day: both at midnight two days apart give 3, an end one second later gives 4, and an
        // end not after the start gives 1.
        final Calendar date = (Calendar) startDate.clone();
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }

    public static boolean isOnDate(int scheduleMode, Calendar testedDate, Calendar targetDate) {
        boolean current = false;
        // Mode 1 compares year, 2 year and month, 6 the full date, and 3 checks whether targetDate
        // falls in testedDate's Monday-to-Sunday week; any other mode returns false.
        switch (scheduleMode) {
            case 1: // yearly
                if (testedDate.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR))
                    current = true;
                break;
            case 2: // monthly
                if (testedDate.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                        testedDate.get(Calendar.MONTH) == targetDate.get(Calendar.MONTH)) {
                    current = true;
                }
                break;
            case 3: // weekly
                boolean foundInWeek = false;
                Calendar fromDate = getMonday(testedDate);
                for (int i = 0; i <= 6; i++) {
                    Calendar day = addDays(fromDate, i);
                    if (day.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                            day.get(Calendar.MONTH) == targetDate.get(Calendar.MONTH) &&
                            day.get(Calendar.DAY_OF_MONTH) == targetDate.get(Calendar.DAY_OF_MONTH)
                    ) {
                        foundInWeek = true;
                    }
                }
                current = foundInWeek;
                break;
            case 6: // daily
                if (testedDate.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                        testedDate.get(Calendar.MONTH) == targetDate.get(Calendar.MONTH) &&
                        testedDate.get(Calendar.DAY_OF_MONTH) == targetDate.get(Calendar.DAY_OF_MONTH))
                    current = true;
                break;
        }

        return current;
    }

    public static Calendar getNowCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getTodayCalendar() {
        return new GregorianCalendar(
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        );
    }

    /**
     * Idle answers only lower the score, through the answered share. A wrong answer counts half.
     * Example: 6 correct, 2 wrong, 2 idle gives (0.75*0.8 + 0.25*0.5*0.8)*100 = 70. Nothing
     * answered gives 0.
     */
    public static double getQualityPercentage(int correct, int incorrect, int idle) {
        double correctPer, incorrectPer, notIdlePer;

        double total = correct + incorrect + idle;
        double answered = (double) correct + incorrect;
        if (answered == 0.0) {
            return 0;
        }
        correctPer = correct / answered;
        incorrectPer = incorrect / answered;
        notIdlePer = answered / total;

        double percentage = (correctPer * notIdlePer + incorrectPer * 0.5 * notIdlePer) * 100;

        // With non-negative counts the value already lies between 0 and 100; these bounds only act
        // when a count is negative.
        if (percentage <= 0) {
            return 0;
        }
        if (percentage >= 100) {
            return 100;
        }
        return percentage;
    }

}
