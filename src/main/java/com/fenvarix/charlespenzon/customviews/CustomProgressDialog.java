/*
 * A ProgressDialog that both constructors make non-cancelable, so the back key and outside taps
 * cannot close it; code must call dismiss.
 */
package com.fenvarix.charlespenzon.customviews;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        initialize();
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        initialize();
    }

    private void initialize() {
        setCancelable(false);
    }

}
