package com.fenvarix.charlespenzon.wacclientlib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Shows a long toast and logs the same message, so it also appears in logcat.
 */
public class Utils {

    public static void toast(Context context, String message) {
        Log.i("SKP", "From wacclientlib : " + message);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

}
