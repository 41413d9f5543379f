/*
 * Tests the chat's date helpers: conversion between UTC and the device zone, 12-hour clock text,
 * day labels and relative times. Today's timestamps are built through the helper's own ISO writer,
 * so Today and Yesterday are judged against the real clock.
 */
package com.brivevik.utils;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static com.brivevik.utils.DateFormatHelper.formatDateLabel;
import static com.brivevik.utils.DateFormatHelper.formatRelativeTime;
import static com.brivevik.utils.DateFormatHelper.formatTime;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateFormatHelperTest {

  private final TimeZone zone = TimeZone.getDefault();

  @Before
  public void setUp() {
    // Android's clock (DateUtils) is Robolectric's; the app's new Date() is the real one.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
  }

  @After
  public void tearDown() {
    // convertsBetweenUtcAndTheDeviceZone changes the default zone, so restoring it keeps later
    // tests on the starting zone.
    TimeZone.setDefault(zone);
  }

  /** Today at the given local time, as the app writes it. */
  private static String today(int hour, int minute, int millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    // Calendar is lenient, so millis -1 rolls back past midnight: today(0, 0, -1) is yesterday at
    // 23:59:59.999.
    calendar.set(Calendar.MILLISECOND, millis);
    return DateFormatHelper.toIsoString(calendar.getTime());
  }

  @Test
  public void convertsBetweenUtcAndTheDeviceZone() {
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    String local = DateFormatHelper.getInstance().toLocalTime("2020-01-05T10:00:00.000Z");
    // Kolkata is UTC+5:30, so 10:00 becomes 15:30, and the local result still ends in Z.
    assertEquals("2020-01-05T15:30:00.000Z", local);
    assertEquals("2020-01-05T10:00:00.000Z", DateFormatHelper.getInstance().toUtc(local));
  }

  @Test
  public void formatTimeUsesA12HourClockAndReturnsBadInputAsIs() {
    assertEquals("1:05 PM", formatTime("2020-01-05T13:05:00.000Z"));
    assertEquals("12:20 AM", formatTime("2020-01-05T00:20:00.000Z"));
    assertEquals("12:30 PM", formatTime("2020-01-05T12:30:00.000Z"));
    // A string without seconds and millis does not parse and comes back unchanged.
    assertEquals("2020-01-05T13:05", formatTime("2020-01-05T13:05"));
  }

  @Test
  public void formatDateLabelSaysTodayYesterdayOrTheDate() {
    assertEquals("Today", formatDateLabel(today(0, 0, 0)));
    assertEquals("Yesterday", formatDateLabel(today(0, 0, -1)));
    assertEquals("05 Sept 2019", formatDateLabel("2019-09-05T10:00:00.000Z"));
    assertEquals("", formatDateLabel(""));
    // Bad input comes back unchanged here, whereas formatRelativeTime gives "" for it.
    assertEquals("junk", formatDateLabel("junk"));
  }

  @Test
  public void formatRelativeTimeShowsTodaysClockOnlyWhenAsked() {
    assertEquals("1:05 PM", formatRelativeTime(today(13, 5, 0), true));
    assertEquals("Today", formatRelativeTime(today(13, 5, 0), false));
    assertEquals("Jan 5, 2020", formatRelativeTime("2020-01-05T10:00:00.000Z", true));
    assertEquals("", formatRelativeTime("junk", true));
  }
}
