/*
 * Date helpers built on Calendar.getInstance() and SimpleDateFormat, so results follow the default
 * time zone and locale. Month arguments and results are 1-based and become Calendar's 0-based
 * MONTH by subtracting 1. The exception is daysInMonthOfIndex, which takes the 0-based index
 * directly. Weekday results run from 0 for Sunday to 6, and timestamps given to the format methods
 * are in seconds. Each call builds its own Calendar or formatter, so calls share no state.
 */
package cn.garmevio.jane.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    private final static String logTag = "CalendarUtils";

    public static String beginDate(int year, int month) {
        // Month and day are not zero-padded, so month 3 yields the year followed by "-3-1", unlike
        // todayString.
        String beginTime = year + "-" + month + "-1";
        Log.d(logTag, "beginTime = " + beginTime);
        return beginTime;
    }

    public static String endDate(int year, int month) {
        // The last day comes from daysInMonth, so February ends on 29 in a leap year and on 28
        // otherwise.
        String endTime = year + "-" + month + "-" + daysInMonth(year, month);
        Log.d(logTag, "endTime = " + endTime);
        return endTime;
    }

    public static String formatNow(String pattern) {
        Date now = new Date();
        return formatDate(now, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        String result = null;
        if (date != null && !TextUtils.isEmpty(pattern)) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            result = formatter.format(date);
        }
        return result;
    }

    public static String formatYearMonth(Long timestamp) {
        String result = null;
        // Zero means no value and yields null. Otherwise seconds are scaled to milliseconds, so
        // 86400 becomes 86,400,000, one day after the epoch.
        if (timestamp != 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
            Long millisecond = Long.valueOf(timestamp) * 1000;
            result = formatter.format(new Date(millisecond));
        }
        return result;
    }

    public static String formatTimestamp(Long timestamp, String pattern) {

        String result = null;
        if (timestamp != 0 && !TextUtils.isEmpty(pattern)) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            Long millisecond = Long.valueOf(timestamp) * 1000;
            result = formatter.format(new Date(millisecond));
        }
        return result;
    }


    // DAY_OF_WEEK 以星期日为1，减1后星期日为0

    public static Integer currentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static Integer currentMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static Integer currentDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    public static String todayString() {
        // Month and day are padded to two digits, so month 3 and day 7 give "-03-07".
        return currentYear() + "-" + (currentMonth() < 10 ? ("0" + currentMonth()) : currentMonth()) + "-" + (currentDay() < 10 ? ("0" + currentDay()) : currentDay());
    }


    public static Integer currentWeekOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }


    public static Integer weekOfMonthFor(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Only year and month change and the day stays today's day of month, so the week returned
        // is that of the same day number in the given month.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }


    public static Integer currentWeekdayIndex() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }


    public static Integer daysInCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public static Integer weeksInCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        // The largest WEEK_OF_MONTH in the month, that is, how many week rows the month touches;
        // the result depends on the locale's first day of week.
        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
    }


    public static Integer firstWeekdayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        // Sets the day of month to today's weekday index times 7 plus 1, for example 15 on a
        // Tuesday, and returns that day's weekday index.
        calendar.set(Calendar.DAY_OF_MONTH, currentWeekdayIndex() * 7 + 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }


    public static Integer daysInPreviousMonth() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month changes so that a date like the 31st cannot roll into a
        // further month; in January, MONTH -1 rolls back to December of the previous year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public static Integer daysInNextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        // In December, MONTH 12 rolls forward to January of the next year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public static Integer weeksInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
    }


    public static Integer daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public static Integer weekdayOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }


    public static Integer daysInPreviousMonthOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // Subtracting 2 gives the 0-based index of the month before, so month 1 becomes -1, which
        // is December of the year before.
        calendar.set(Calendar.MONTH, month - 2);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public static Integer daysInMonthOfIndex(int year, int monthIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // monthIndex is 0-based: 0 is January and 11 is December.
        calendar.set(Calendar.MONTH, monthIndex);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
