package com.google.firebase.crashlytics;

/**
 * Stand-in for the crash-reporting service, which no registry serves: it only keeps the
 * collection switch; nothing is reported anywhere.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
