/*
 * Stand-in for com.opentok.android.Subscriber (OpenTok Android SDK), which no registry here
 * serves; not the real library.
 */
package com.opentok.android;

import android.content.Context;

/**
 * A subscriber to one stream.
 */
public class Subscriber extends SubscriberKit {

    private Subscriber(Context context, Stream stream) {
        super(context, stream);
    }

    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }
}
