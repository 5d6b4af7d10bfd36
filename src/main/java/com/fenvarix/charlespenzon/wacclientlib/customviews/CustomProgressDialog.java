package com.fenvarix.charlespenzon.wacclientlib.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that the user cannot dismiss with back or an outside touch.
 */
public class CustomProgressDialog extends ProgressDialog {

    /**
     * Constructor to initialize progress dialog.
     *
     * @param context
     */
    public CustomProgressDialog(Context context) {
        super(context);
        initialize();
    }

    /**
     * Constructor to initialize progress dialog.
     * @param context
     * @param theme
     */
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        initialize();
    }

    /**
     * Initializes progress dialog.
     */
    private void initialize() {
        // Both constructors rely on this, so no instance is ever cancelable.
        this.setCancelable(false);
    }
}
