/*
 * Wraps two platform calls that need Android 8.0 (API 26). The TargetApi marks only silence lint,
 * so each caller must check the SDK level first, as MyApplication does.
 */
package com.fenvarix.charlespenzon;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class ApiCompat {
    @TargetApi(Build.VERSION_CODES.O)
    public static Intent registerReceiver(MyApplication context, BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        // Returns the sticky intent that matches the filter, or null when there is none.
        return context.registerReceiver(receiver, filter, flags);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
