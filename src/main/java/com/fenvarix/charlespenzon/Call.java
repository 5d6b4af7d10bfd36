/*
 * Asks the user to confirm calling the number in SpaHome.phonenumber. YES opens the dialer with
 * that number filled in rather than placing the call, and NO does nothing.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;

public class Call {
	String num;
	Context context;

	public void call(final Context context) {
		this.context = context;
		// The context must be an Activity because it is cast for the dialog. It is stored first so
		// the YES listener can start the dialer through it.
		Utils.generateIosDialog((Activity) context, "", "Do you want to call\n"+SpaHome.phonenumber,
				"YES", "NO", new CustomDialogButtonClicksListener() {
                    @Override
                    public void positiveButtonClick() {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + SpaHome.phonenumber));
                        Call.this.context.startActivity(intent);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                }, R.color._1375e2).show();

	}
}
