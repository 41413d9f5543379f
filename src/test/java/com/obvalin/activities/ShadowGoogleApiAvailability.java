package com.obvalin.activities;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Play services answer (the host's part): what the test sets, else 0 (SUCCESS).
 * Registered for all tests in robolectric.properties, so they share one sandbox.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    static int result;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
