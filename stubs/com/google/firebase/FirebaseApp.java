package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase core SDK, which no registry here serves: it keeps the application
 * context for the other Firebase stand-ins (Remote Config reads its defaults through it).
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Called once per process by Application.onCreate; a later call takes the newer context. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
