package com.obvalin.fcm;

/**
 * Receives the push token asked for with {@link MyFirebaseInstanceIdService#setCallback}.
 */
public interface FCMTokenInterface {

    void onTokenReceived(String token);

    /**
     * No token could be had.
     */
    void onFailure();
}
