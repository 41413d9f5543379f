/*
 * Stand-in for com.opentok.android.Publisher (OpenTok Android SDK), which no registry here
 * serves; not the real library. Uses no camera; only the facing it would use is tracked.
 */
package com.opentok.android;

import android.content.Context;

/**
 * A camera publisher.
 */
public class Publisher extends PublisherKit {

    private boolean frontCamera = true;

    private Publisher(Context context) {
        super(context);
    }

    /**
     * Switches between the front and back camera.
     */
    public void cycleCamera() {
        frontCamera = !frontCamera;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }
}
