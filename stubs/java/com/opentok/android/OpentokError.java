/*
 * Stand-in for com.opentok.android.OpentokError (OpenTok Android SDK), which no registry here
 * serves; not the real library. The in-process stand-in raises no errors, so this is a type only.
 */
package com.opentok.android;

/**
 * An error reported to session and publisher listeners.
 */
public class OpentokError {
}
