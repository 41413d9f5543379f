/*
 * Stand-in for com.opentok.android.Session (OpenTok Android SDK), which no registry here serves;
 * not the real library. Works inside one process only: the connected sessions of one session id
 * see each other's published streams. No media flows, the api key and token are not checked, and
 * every listener call is posted to the main Looper.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A call room identified by its session id.
 */
public class Session {

    /**
     * Told on the main thread about the connection and about other participants' streams.
     */
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    /** Connected sessions of this process by session id. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();

    private final String sessionId;
    private SessionListener listener;
    private boolean connected;
    private PublisherKit publisher;
    private final List<SubscriberKit> subscribers = new ArrayList<>();

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Joins the session. Streams the others already publish then arrive as onStreamReceived.
     */
    public void connect(String token) {
        List<Session> peers = CONNECTED.get(sessionId);
        if (peers == null) {
            peers = new ArrayList<>();
            CONNECTED.put(sessionId, peers);
        }
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(Session.this);
            }
        });
        for (Session peer : peers) {
            if (peer.publisher != null) {
                streamReceived(this, peer.publisher.stream);
            }
        }
        peers.add(this);
    }

    /**
     * Puts the publisher's stream up: onStreamCreated for the publisher, onStreamReceived for the
     * other connected sessions.
     */
    public void publish(final PublisherKit publisher) {
        this.publisher = publisher;
        final Stream stream = new Stream();
        publisher.stream = stream;
        post(new Runnable() {
            @Override
            public void run() {
                publisher.listener.onStreamCreated(publisher, stream);
            }
        });
        for (Session peer : CONNECTED.get(sessionId)) {
            if (peer != this) {
                streamReceived(peer, stream);
            }
        }
    }

    /**
     * Starts playing a stream received in this session.
     */
    public void subscribe(SubscriberKit subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * Leaves the session, taking down the published stream (onStreamDestroyed for the publisher,
     * onStreamDropped for the others), then onDisconnected. Does nothing when not connected.
     */
    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        List<Session> peers = CONNECTED.get(sessionId);
        peers.remove(this);
        if (peers.isEmpty()) {
            CONNECTED.remove(sessionId);
        }
        if (publisher != null) {
            final PublisherKit ownPublisher = publisher;
            final Stream stream = ownPublisher.stream;
            publisher = null;
            post(new Runnable() {
                @Override
                public void run() {
                    ownPublisher.listener.onStreamDestroyed(ownPublisher, stream);
                }
            });
            for (Session peer : peers) {
                streamDropped(peer, stream);
            }
        }
        subscribers.clear();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Session.this);
            }
        });
    }

    private static void streamReceived(final Session session, final Stream stream) {
        post(new Runnable() {
            @Override
            public void run() {
                session.listener.onStreamReceived(session, stream);
            }
        });
    }

    private static void streamDropped(final Session session, final Stream stream) {
        Iterator<SubscriberKit> iterator = session.subscribers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().stream == stream) {
                iterator.remove();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                session.listener.onStreamDropped(session, stream);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and api key are not used by the stand-in.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
