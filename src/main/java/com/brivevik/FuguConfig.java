package com.brivevik;

import android.content.Context;

import com.brivevik.session.FuguSessionCache;
import com.brivevik.utils.FuguLog;

import io.paperdb.Paper;

/**
 * The chat part's configuration. It exists once the app has called {@link #init(Context)}.
 */
public class FuguConfig {

  private static FuguConfig instance;
  private boolean dataCleared;

  /**
   * Prepares the chat storage (Paper) and makes a new config whose data is not cleared.
   */
  public static FuguConfig init(Context context) {
    Paper.init(context);
    instance = new FuguConfig();
    return instance;
  }

  /**
   * The config made by {@link #init(Context)}, or null before it.
   */
  public static FuguConfig getInstance() {
    return instance;
  }

  /**
   * Empties the chat cache (memory and files) and marks the data as cleared.
   */
  public void clearFuguData() {
    try {
      FuguSessionCache.clearAll();
    } catch (Exception e) {
      FuguLog.e("FuguConfig", e.toString());
    }
    dataCleared = true;
  }

  public boolean isDataCleared() {
    return dataCleared;
  }
}
