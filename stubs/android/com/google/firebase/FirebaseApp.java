package com.google.firebase;

import android.content.Context;

/**
 * STAND-IN for Firebase's FirebaseApp (Firebase is not served here): initializeApp keeps the
 * application's context as the default app, which FirebaseInstanceId reads.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
