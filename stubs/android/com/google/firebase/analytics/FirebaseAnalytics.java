package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which no registry serves: screen views go to the log only.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d("FirebaseAnalytics", "screen: " + screenName);
    }
}
