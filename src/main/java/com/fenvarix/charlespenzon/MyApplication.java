/*
 * Enables Crashlytics collection at process start. On Android 8.0 and later, it registers a
 * BroadcastPushPops receiver for the package-scoped pushpops action. The receiver uses
 * RECEIVER_NOT_EXPORTED and goes through ApiCompat because that registerReceiver overload needs
 * API 26.
 */
package com.fenvarix.charlespenzon;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The action is package-scoped, for example "com.fenvarix.charlespenzon.pushpops".
            String pushPopsAction = getPackageName() + ".pushpops";
            IntentFilter filter = new IntentFilter(pushPopsAction);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ApiCompat.registerReceiver(this, new BroadcastPushPops(), filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }
}
