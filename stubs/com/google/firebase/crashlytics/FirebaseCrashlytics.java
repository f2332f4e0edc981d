// Stand-in for Firebase Crashlytics (the served artifact can't start without Firebase's runtime and Play services).
package com.google.firebase.crashlytics;

import android.util.Log;

/** Logs each recorded exception to logcat; nothing is sent. */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded", throwable);
    }
}
