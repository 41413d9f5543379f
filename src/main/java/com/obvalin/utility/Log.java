package com.obvalin.utility;

/**
 * The app's log calls, passed on to {@link android.util.Log}. A null message is logged as "null".
 */
public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }
}
