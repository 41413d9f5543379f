package com.obvalin.utility.opentok;

/**
 * Result of {@link OpenTokPermission#requestPermission}.
 */
public interface OpenTokPermissionCallback {

    /**
     * The camera and microphone may be used.
     */
    void onPermissionGranted();

    /**
     * The user refused at least one of the permissions asked with this request code.
     */
    void onPermissionDenied(int requestCode, String[] perms);
}
