/*
 * Stand-in for com.opentok.android.Stream (OpenTok Android SDK), which no registry here serves;
 * not the real library. A stream published into an in-process Session.
 */
package com.opentok.android;

/**
 * One published stream, known to every session of the same id in this process.
 */
public class Stream {

    Stream() {
    }
}
