package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance ID (no push service here): issues one random token for this
 * app instance on the first getToken() and answers it from then on.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            // A token is made at once here, where Firebase's getToken can return null until a
            // token exists.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
