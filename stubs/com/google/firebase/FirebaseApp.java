// Stand-in for Firebase's com.google.firebase.FirebaseApp: the app instance of the running
// Android application.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
        this.options = new FirebaseOptions(id == 0 ? null : context.getString(id));
    }

    /** Null when no Android application is running. */
    public static synchronized FirebaseApp getInstance() {
        // The library throws IllegalStateException when the default app was never initialized,
        // instead of returning null.
        if (instance == null) {
            Application app = ActivityThread.currentApplication();
            if (app != null) {
                instance = new FirebaseApp(app);
            }
        }
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** The application context. */
    public Context getApplicationContext() {
        return context;
    }
}
