/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid), which no registry here
 * serves; not the real library. It issues the push token locally: a random id, made once per
 * process. Only the members the app calls.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The device's push token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null)
            token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
