package com.brivevik.utils;

import android.util.Log;

/**
 * Logging for the chat part.
 */
public class FuguLog {

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }
}
