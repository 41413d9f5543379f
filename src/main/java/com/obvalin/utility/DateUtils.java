package com.obvalin.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting for the app's fixed patterns.
 */
public class DateUtils {

    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static DateUtils instance;

    private DateUtils() {
    }

    public static synchronized DateUtils getInstance() {
        if (instance == null)
            instance = new DateUtils();
        return instance;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" date in the device time zone, or returns null when the text
     * does not match.
     */
    public Date getDate(String date) {
        try {
            return new SimpleDateFormat(SERVER_PATTERN, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            Log.e("DateUtils", "getDate: " + e.getMessage());
            return null;
        }
    }

    /**
     * Rewrites the text from one pattern to another, reading and writing month and am/pm names
     * in the given locale. Returns "" when the text does not match fromPattern.
     */
    public String parseDateAs(String text, String fromPattern, String toPattern, Locale locale) {
        try {
            Date date = new SimpleDateFormat(fromPattern, locale).parse(text);
            return new SimpleDateFormat(toPattern, locale).format(date);
        } catch (ParseException e) {
            Log.e("DateUtils", "parseDateAs: " + e.getMessage());
            return "";
        }
    }

    /**
     * Same as {@link #parseDateAs(String, String, String, Locale)} in the device locale.
     */
    public String parseDateAs(String text, String fromPattern, String toPattern) {
        return parseDateAs(text, fromPattern, toPattern, Locale.getDefault());
    }

    /**
     * Hour 0-23 and minute as a 12-hour time, e.g. 13, 15 gives "1:15 PM" and 0, 0 "12:00 AM".
     */
    public String getTimeIn12Hours(int hour, int minute) {
        int hourOfHalfDay = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.ENGLISH, "%d:%02d %s", hourOfHalfDay, minute, hour < 12 ? "AM" : "PM");
    }
}
