/*
 * Receives a push broadcast and logs every extra with its value and runtime class. It then passes
 * the message and type extras to Botspopup, which shows the prompt and does the routing.
 */
package com.fenvarix.charlespenzon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

public class BroadcastPushPops extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title=intent.getStringExtra("message");
        String type=intent.getStringExtra("type");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object value = extras.get(key);
                Log.d("BroadcastPushPops", String.format("%s %s (%s)", key,
                        String.valueOf(value), value != null ? value.getClass().getName() : "null"));
            }
        }
        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the popup from here.
        Intent intentStart = new Intent(context, Botspopup.class).putExtra("message",title)
                .putExtra("type",type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentStart);
    }

}
