/*
 * Static helpers for user feedback: toasts that are also logged, debug logging tagged by the
 * caller, and alert dialogs built on CustomDialog. The alert helpers show their dialog at once,
 * while generateIosDialog returns it for the caller to show.
 */
package com.fenvarix.charlespenzon.wacclientlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;

public class Utils {

    public static void toast(Context context, String message) {
        // Every toast message is also logged under the "SKP" tag before a long toast is shown.
        Log.i("SKP", "From wacclientlib : " + message);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void log(Object obj, String msg) {
        // The tag is the object itself when it is a String, otherwise its simple class name, e.g.
        // log(this, "x") in BeaconTracker tags "BeaconTracker". A null msg logs "null"; a null obj
        // throws NullPointerException.
        Log.d(obj instanceof String ? (String) obj : obj.getClass().getSimpleName(), "" + msg);
    }

    /** An alert with an OK button; cancelable says whether Back closes it too. */
    public static void showIosAlert(Activity activity, String title, String msg, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(activity).title(title).message(msg).positiveButton("OK", null)
                .negativeButton("", null);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showIosAlert(Activity activity, String title, String msg) {
        // Without an explicit flag the alert is not cancelable.
        showIosAlert(activity, title, msg, false);
    }

    /** An alert whose OK closes the activity. */
    public static void showIosAlertAndGoBack(final Activity activity, String title, String msg, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(activity).title(title).message(msg)
                .positiveButton("OK", d -> activity.finish()).negativeButton("", null);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Without an explicit flag the alert is not cancelable.
     */
    public static void showIosAlertAndGoBack(Activity activity, String title, String msg) {
        showIosAlertAndGoBack(activity, title, msg, false);
    }

    /** A two-button dialog whose button labels take the given colour. */
    public static Dialog generateIosDialog(Activity activity, String title, String msg, String pos, String neg,
                                           final CustomDialogButtonClicksListener listener, int colorRes) {
        // Both click handlers check the listener first, so a null listener leaves the buttons with
        // no callback.
        CustomDialog dialog = new CustomDialog(activity).title(title).message(msg)
                .positiveButton(pos, d -> { if (listener != null) listener.positiveButtonClick(); })
                .negativeButton(neg, d -> { if (listener != null) listener.negativeButtonClick(); });
        // colorRes must be a colour resource id; both button labels are looked up by id in the
        // dialog's layout and take the same colour.
        int color = activity.getResources().getColor(colorRes);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setTextColor(color);
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setTextColor(color);
        // Returned unshown; the caller decides when to call show.
        return dialog;
    }
}
