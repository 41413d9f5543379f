/*
 * Stand-in for com.opentok.android.SubscriberKit (OpenTok Android SDK), which no registry here
 * serves; not the real library. Receives no media: its view is a plain View.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * The remote side of a call: plays one stream of the session.
 */
public class SubscriberKit {

    final Stream stream;
    private final View view;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
    }

    /**
     * The view that shows the remote video.
     */
    public View getView() {
        return view;
    }
}
