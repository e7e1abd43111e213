// Stand-in for Firebase Instance ID's FirebaseInstanceId: hands out this install's push token.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The token is made once, from a random UUID, and kept in memory for the life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, whereas the SDK's getToken returns null until a token has been fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
