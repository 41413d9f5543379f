package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.R;

/**
 * Small helpers shared by the screens: text fields, validation, keyboard, snackbars and links.
 */
public class Utils {

    /**
     * Least time between two accepted taps, see {@link #isClickable()}.
     */
    private static final long CLICK_GAP_MILLIS = 500;
    private static long lastClickTime;

    /**
     * Sets one listener on every view.
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views)
            view.setOnClickListener(listener);
    }

    /**
     * The value, or "" when it is null.
     */
    public static String assign(String value) {
        return assign(value, "");
    }

    /**
     * The value, or the fallback when the value is null or empty.
     */
    public static String assign(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * The trimmed text of the view, never null.
     */
    public static String get(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * The text as an int, or the fallback when it is null or not a number.
     */
    public static int toInt(String value, int fallback) {
        if (value == null)
            return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Shows the message at the bottom of the screen, see {@link #snackBar(Activity, String, View, int)}.
     */
    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, -1);
    }

    /**
     * Shows the message at the bottom of the screen, see {@link #snackBar(Activity, String, View, int)}.
     */
    public static void snackBar(Activity activity, String message, int type) {
        snackBar(activity, message, activity.findViewById(android.R.id.content), type);
    }

    /**
     * Shows the message in a snackbar found from the anchor view. The type sets its colour:
     * 0 an error, 1 a success, any other value the plain look.
     */
    public static void snackBar(Activity activity, String message, View anchor, int type) {
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        if (type == 0)
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.status_failed));
        else if (type == 1)
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
        snackbar.show();
    }

    /**
     * Hides the keyboard from the focused view of the screen, or from the screen itself.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    /**
     * Hides the keyboard from the window of the view.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the field and opens the keyboard for it.
     */
    public static void showSoftKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True for 6 to 15 digits, optionally after a "+". Spaces, dots, dashes and brackets are
     * ignored.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone.replaceAll("[\\s.()-]", "").matches("\\+?\\d{6,15}");
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the error on the field and focuses it.
     */
    public static void setErrorOn(TextView textView, String error) {
        textView.setError(error);
        textView.requestFocus();
    }

    /**
     * True when any field is empty (blank). The first empty field gets the "required" error.
     */
    public static boolean areEmpty(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (get(editText).isEmpty()) {
                setErrorOn(editText, editText.getContext().getString(R.string.required));
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the URL in the browser.
     */
    public static void redirectUserToUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The battery charge in percent.
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Guards against double taps: false when the previous accepted tap was less than 500 ms ago.
     */
    public static synchronized boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < CLICK_GAP_MILLIS)
            return false;
        lastClickTime = now;
        return true;
    }
}
