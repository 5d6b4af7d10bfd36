/*
 * Builds a dialog with a fixed layout holding a title, a message, an input field and two buttons.
 * Every constructor runs init, so the content view exists before any setter looks up its views.
 * Each setter returns the dialog for chaining and hides its view when given empty or null text. A
 * button click dismisses the dialog first, then passes it to the optional callback, which can read
 * the typed text through getInputFieldText.
 */
package com.fenvarix.charlespenzon.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;

public class CustomDialog extends Dialog {


    public CustomDialog(Context context) {
        super(context);
        init();
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // The title feature must be requested before setContentView, or the platform throws
        // because the content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ios_alert_custom_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show, and the width fills
        // the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside taps do not close the dialog; only the buttons or code can
        // dismiss it.
        setCancelable(false);
    }

    public CustomDialog title(String title) {
        TextView txt = (TextView) findViewById(R.id.tv_title);
        txt.setText(title);
        txt.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog message(String message) {
        TextView txt = (TextView) findViewById(R.id.tv_message);
        txt.setText(message);
        // Centering is reapplied each time a message is set.
        txt.setGravity(Gravity.CENTER);
        txt.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog positiveButton(String buttonName, final OnPositiveButtonClick onPositiveButtonClick) {
        TextView btn = (TextView) findViewById(R.id.tv_ok);
        btn.setText(buttonName);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it closed
                // but can still read its views.
                dismiss();
                if (onPositiveButtonClick != null) {
                    onPositiveButtonClick.positiveButtonClick(CustomDialog.this);
                }
            }
        });
        // An empty name hides the button, but its click listener is still attached.
        btn.setVisibility(TextUtils.isEmpty(buttonName) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog negativeButton(String buttonName, final OnNegativeButtonClick onNegativeButtonClick) {
        TextView btn = (TextView) findViewById(R.id.tv_cancel);
        btn.setText(buttonName);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onNegativeButtonClick != null) {
                    onNegativeButtonClick.negativeButtonClick(CustomDialog.this);
                }
            }
        });
        // The divider is shown or hidden together with the cancel button.
        findViewById(R.id.view_divider).setVisibility(TextUtils.isEmpty(buttonName) ? View.GONE : View.VISIBLE);
        btn.setVisibility(TextUtils.isEmpty(buttonName) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog input(String placeHolder) {
        EditText txt = (EditText) findViewById(R.id.et_input);
        // A blank placeholder keeps the hint already in the layout; the field is made visible
        // either way.
        if (!TextUtils.isEmpty(placeHolder)) {
            txt.setHint(placeHolder);
        }
        txt.setVisibility(View.VISIBLE);
        return this;
    }

    public String getInputFieldText() {
        EditText txt = (EditText) findViewById(R.id.et_input);
        // Returns "" when nothing has been typed, whether or not input() was called.
        return txt.getText().toString();
    }

    public EditText getInput() {
        return (EditText) findViewById(R.id.et_input);
    }

    public interface OnPositiveButtonClick {
        void positiveButtonClick(CustomDialog dialog);
    }

    public interface OnNegativeButtonClick {
        void negativeButtonClick(CustomDialog dialog);
    }

}
