/*
 * Stand-in for com.opentok.android.PublisherKit (OpenTok Android SDK), which no registry here
 * serves; not the real library. Publishes no media: its view is a plain View.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * The local side of a call, published into a Session.
 */
public class PublisherKit {

    /**
     * Told on the main thread when this publisher's stream goes up or comes down.
     */
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final View view;
    PublisherListener listener;
    Stream stream;

    PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    /**
     * The view that shows the local video.
     */
    public View getView() {
        return view;
    }
}
