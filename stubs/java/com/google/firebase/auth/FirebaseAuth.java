// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served). The built app only takes
// the instance; phone verification is done by the app's own server (its SMS code check).
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }
}
