// Stand-in for the Firebase app entry (com.google.firebase.FirebaseApp, the app's default Firebase
// instance). No Firebase service is reachable here; initializeApp sets up and returns the one local
// instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Sets up the default instance on first call; later calls return the same one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
