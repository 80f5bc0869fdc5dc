package com.rennero.raymedi.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * All dates come from Calendar.getInstance(), so they use the JVM's default time zone. Output is
 * always yyyy-MM-dd with English digits.
 */
public final class DateUtil {

    static {
        Logger logger = Logger.getLogger("XmlUtil.class");
    }

    private DateUtil() {

    }

    /**
     * Method to return a currentdate(yyyy-MM-dd) with specific number of days
     * to add/subtract.
     * @param digit Value can be positive or negative.
     * @return the date format (yyyy-MM-dd).
     */
    public static String getCurrentDatePlusDays(int digit) {
        final Calendar cal = Calendar.getInstance();
        final String format = "yyyy-MM-dd";
        // Calendar.add carries over month and year ends, e.g. the 31st plus 1 becomes the 1st of
        // the next month.
        cal.add(Calendar.DATE, digit);
        final Date date = cal.getTime();
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Method to return a currentdate(yyyy-MM-dd).
     * @return the date formate (yyyy-MM-dd).
     */

    public static String getTodayDate() {
        return getCurrentDatePlusDays(0);
    }

    /**
     * Method to return a currentdate(yyyy-MM-dd) of Yesterday date format.
     * @return the date formate (yyyy-MM-dd).
     */

    public static String getYesterdayDate() {
        return getCurrentDatePlusDays(-1);
    }

    /**
     * Method to return a currentdate(yyyy-MM-dd) of Tomorrow date format.
     * @return the date formate (yyyy-MM-dd).
     */
    public static String getTomorrowDate() {
        return getCurrentDatePlusDays(+1);
    }

    /**
     * Method to return a currentdate(yyyy-MM-dd) with specific number of weeks
     * to add/subtract.
     * @param digit Value can be positive or negative.
     * @return the date format (yyyy-MM-dd).
     */
    public static String getCurrentDatePlusWeeks(int digit) {
        // For example, -2 weeks becomes -14 days.
        int digits = digit * 7;
        return getCurrentDatePlusDays(digits);
    }

    /**
     * Method to return current starting week date(yyyy-MM-dd) with specific
     * number of weeks to add/subtract.
     * @param weeks Value can be positive or negative.
     * @return the date format (yyyy-MM-dd).
    */
    public static String getStartingWeekDatePlusWeeks(int weeks) {
        final Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so a week here always starts on Sunday
        // whatever the locale. On Wednesday (4), it steps back 3 days.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int day = 0 - dayOfWeek;
        cal.add(Calendar.DATE, day);
        cal.add(Calendar.DATE, weeks * 7);
        final String format = "yyyy-MM-dd";
        final Date date = cal.getTime();
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Method to return current starting week date(yyyy-MM-dd).
     * @return the date format (yyyy-MM-dd).
     */
    public static String getCurrentStartWeekDate() {
        return getStartingWeekDatePlusWeeks(0);
    }

    /**
     * Method to return next starting week date(yyyy-MM-dd).
     * @return the date format (yyyy-MM-dd).
     */

    public static String getNextStartWeekDate() {
        return getStartingWeekDatePlusWeeks(1);
    }

    /**
     * Method to return previous starting week date(yyyy-MM-dd).
     * @return the date format (yyyy-MM-dd).
     */
    public static String getPreviousStartWeekDate() {
        return getStartingWeekDatePlusWeeks(-1);
    }

    /**
     * Method to return month first date(yyyy-MM-dd).
     * @return month first date format (yyyy-MM-dd).
     */
    public static String getFirstDayOfMonth() {
        final Calendar cal = Calendar.getInstance();
        // DATE is 1-based. On the 15th it steps back 14 days to the 1st.
        int dayOfMonth = cal.get(Calendar.DATE) - 1;
        int day = 0 - dayOfMonth;
        cal.add(Calendar.DATE, day);
        final String format = "yyyy-MM-dd";
        final Date date = cal.getTime();
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(date);
    }

}
