/*
 * Converts and labels timestamps in the pattern held by isoPattern, whose trailing 'Z' is a
 * literal rather than a zone marker. The instance methods shift strings between UTC and the device
 * zone. The static ones build a 12-hour clock label, a Today, Yesterday or day-month-year label,
 * or a DateUtils relative span. On a parse failure the methods fall back to the current time, the
 * raw input or an empty string, depending on the method.
 */
package com.brivevik.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatHelper {

  static String isoPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  private static DateFormatHelper instance;

  public static DateFormatHelper getInstance() {
    if (instance == null) {
      instance = new DateFormatHelper();
    }

    return instance;
  }

  public DateFormatHelper() {

  }

  /**
   * Formats the device-zone clock fields but still appends a literal Z.
   */
  public static String toIsoString(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(date);
  }

  public String toLocalTime(String date) {
    return parseToLocal(date, isoPattern);
  }

  /**
   * Reads `date` as UTC and rewrites it in the device zone, keeping the literal 'Z'. For
   * example, 10:00 becomes 15:30 at UTC+5:30.
   */
  public String parseToLocal(String date, String isoPattern) {
    // Only the parse step uses the caller's pattern. The output always uses the class field, named
    // explicitly because the parameter shadows it. Unparseable input becomes the current moment.
    DateFormat dateFormatImported = new SimpleDateFormat(isoPattern);
    dateFormatImported.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date importedDate = null;
    try {
      importedDate = dateFormatImported.parse(date);
    } catch (ParseException e) {
      importedDate = new Date();
      e.printStackTrace();
    }

    DateFormat dateFormatExported = new SimpleDateFormat(DateFormatHelper.isoPattern);
    dateFormatExported.setTimeZone(TimeZone.getDefault());
    return dateFormatExported.format(importedDate);
  }

  /**
   * This is the inverse of toLocalTime. The string is parsed in the device zone, and only then is
   * the formatter switched to UTC. At UTC+5:30 a 15:30 input prints as 10:00. Setting UTC before
   * parsing would return the time unchanged.
   */
  public String toUtc(String date) {
    SimpleDateFormat format = new SimpleDateFormat(DateFormatHelper.isoPattern);
    Date parsedDate = null;
    try {
      parsedDate = format.parse(date);
    } catch (ParseException e) {
      parsedDate = new Date();
      e.printStackTrace();
    }
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(parsedDate);
  }

  /**
   * Takes the hour and minute directly from the text after T, with no zone shift. For example,
   * 13:45 gives 1:45 PM, 00:10 gives 12:10 AM, 12:30 gives 12:30 PM, and 09:05 keeps its leading
   * zero as 09:05 AM.
   */
  public static String formatTime(String dateTime) {
    try {
      String halfPatternSubstring = dateTime.split("T")[1];
      halfPatternSubstring = halfPatternSubstring.replace("Z", "");
      String hour = halfPatternSubstring.split(":")[0];
      String minute = halfPatternSubstring.split(":")[1];
      String amPm = Integer.parseInt(hour) >= 12 ? "PM" : "AM";
      hour =
          String.valueOf(Integer.parseInt(hour) == 0 ? "12" : Integer.parseInt(hour) > 12 ? Integer.parseInt(
              hour) - 12 : hour);

      final String label = hour + ":" + minute + " " + amPm;
      SimpleDateFormat isoFormatter = new SimpleDateFormat(DateFormatHelper.isoPattern);
      // If the whole string does not also parse with the shared pattern, the catch returns the
      // input unchanged in place of the label.
      Date date = isoFormatter.parse(dateTime);

      return label;
    } catch (Exception e) {
      e.printStackTrace();
      return dateTime;
    }
  }

  /**
   * An empty input returns an empty label. The parsed Date is read in the device zone, so Today is
   * decided against the local calendar.
   */
  public static String formatDateLabel(String dateTime) {
    try {
      String label = "";
      if (!dateTime.isEmpty()) {
        String halfPatternSubstring = dateTime.split("T")[0];
        String year = halfPatternSubstring.split("-")[0];
        String month = halfPatternSubstring.split("-")[1];
        String day = halfPatternSubstring.split("-")[2];

        SimpleDateFormat isoFormatter = new SimpleDateFormat(DateFormatHelper.isoPattern);
        Date date = isoFormatter.parse(dateTime);

        if (DateUtils.isToday(date.getTime())) {
          return "Today";
        } else {

          Date todayDate = isoFormatter.parse(DateFormatHelper.toIsoString(new Date()));

          // With a minimum unit of one day, a time one day back reads as yesterday. Every other
          // span falls through to the day-month-year label.
          String relativeDate = String.valueOf(
              DateUtils.getRelativeTimeSpanString(date.getTime(), todayDate.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE));
          if (relativeDate.equalsIgnoreCase("yesterday")) {
            return "Yesterday";
          } else {

            // Two-digit months map to short names, so 03 becomes Mar and 09 becomes Sept. Any
            // other text is kept, which gives labels such as 05 Mar followed by the year.
            month =
                "01".equalsIgnoreCase(month) ? "Jan" : "02".equalsIgnoreCase(month) ? "Feb"
                    : "03".equalsIgnoreCase(month) ? "Mar"
                        : "04".equalsIgnoreCase(month) ? "Apr"
                            : "05".equalsIgnoreCase(month) ? "May"
                                : "06".equalsIgnoreCase(month) ? "Jun"
                                    : "07".equalsIgnoreCase(month) ? "Jul"
                                        : "08".equalsIgnoreCase(month) ? "Aug"
                                            : "09".equalsIgnoreCase(month) ? "Sept"
                                                : "10".equalsIgnoreCase(month) ? "Oct"
                                                    : "11".equalsIgnoreCase(month) ? "Nov"
                                                        : "12".equalsIgnoreCase(month) ? "Dec"
                                                            : month;
            label = day + " " + month + " " + year;
          }
        }
      }
      return label;
    } catch (Exception e) {
      e.printStackTrace();
      return dateTime;
    }
  }

  /**
   * A time on the current local day gives a 12-hour label when shouldShowTimeToday is true.
   * Otherwise the result is a DateUtils span with the year and an abbreviated month. A
   * ParseException leaves the result empty.
   */
  public static String formatRelativeTime(String dateTime, boolean shouldShowTimeToday) {
    String result = "";
    try {
      SimpleDateFormat isoFormatter = new SimpleDateFormat(DateFormatHelper.isoPattern);
      Date date = isoFormatter.parse(dateTime);
      if (DateUtils.isToday(date.getTime()) && shouldShowTimeToday) {
        String halfPatternSubstring = dateTime.split("T")[1];
        halfPatternSubstring = halfPatternSubstring.replace("Z", "");
        String hour = halfPatternSubstring.split(":")[0];
        String minute = halfPatternSubstring.split(":")[1];
        String amPm = Integer.parseInt(hour) >= 12 ? "PM" : "AM";
        hour = String.valueOf(
            Integer.parseInt(hour) == 0 ? "12" : Integer.parseInt(hour) > 12 ? Integer.parseInt(
                hour) - 12 : hour);
        result = hour + ":" + minute + " " + amPm;
      } else {
        Date todayDate = isoFormatter.parse(DateFormatHelper.toIsoString(new Date()));

        result = String.valueOf(
            DateUtils.getRelativeTimeSpanString(date.getTime(), todayDate.getTime(), DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return result;
  }
}
