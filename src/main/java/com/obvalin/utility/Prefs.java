/*
 * Wraps one private SharedPreferences file with typed save, read and remove calls. Each save or
 * remove opens its own editor and applies it alone, so writes to several keys are never grouped.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the shared preferences file "obvalin_prefs".
 * Writes are applied at once in memory, so a following read sees them.
 */
public class Prefs {

    private static final String FILE_NAME = "obvalin_prefs";
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // The file comes from the application context, so every instance reads and writes the same
        // file whichever screen builds it.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        // apply writes to disk in the background and reports no failure. A null value stores
        // nothing for the key, just as remove does.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        // The default comes back only when the key is absent. A key saved with another type makes
        // the read throw ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
