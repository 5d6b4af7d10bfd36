/*
 * Signs a client in with email and password. The click handler checks the fields and copies them
 * into emailStr and passwordStr, then starts DoLogin, which sends them to the server on a
 * background thread. A successful reply saves the credentials and the customer's ids in
 * preferences, then openNextScreen closes every screen registered in Globals.savedActivities and
 * starts the screen chosen by Globals.LOGIN_TYPE. A reply without success offers registration
 * instead, and an empty or unreadable reply shows an alert.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.products.GuestDetails;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password sign-in, opened by the login screens when no credentials are stored. A
 * successful sign-in stores the credentials and the client's ids the way BookLogin does, closes the
 * login screens and opens the screen chosen by Globals.LOGIN_TYPE.
 */
public class Login extends Activity {

	/**
	 * Is the activity itself; it is cast back to Activity for the alerts and used as the context
	 * for dialogs and intents.
	 */
	Context ctx;
	EditText emailEt, passwordEt;
	/**
	 * Set from the trimmed fields on each click, before DoLogin starts, and then read by
	 * doInBackground and onPostExecute, so the values that were sent are the ones that get saved.
	 */
	String emailStr = "", passwordStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closed with the other login screens after a successful sign-in.
		Globals.savedActivities.add(this);
		setContentView(R.layout.integration_login);
		ctx = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Login");

		emailEt = (EditText) findViewById(R.id.emailEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		// Prefills the field with the email saved by the last successful sign-in or registration
		// under the same key.
		emailEt.setText(Globals.loadPreferences(ctx, "reviewEmail"));

		Button login = (Button) findViewById(R.id.login_btn);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailStr = emailEt.getText().toString().trim();
				passwordStr = passwordEt.getText().toString().trim();
				// The empty check comes first, so an empty field gets the email alert without
				// being passed to emailValidate.
				if (emailStr.length() == 0 || !Globals.emailValidate(emailStr)) {
					Utils.showIosAlert((Activity) ctx, "", "Please enter valid email address");
				} else if (passwordStr.length() == 0) {
					Utils.showIosAlert((Activity) ctx, "", "Please enter password");
				} else {
					new DoLogin().execute();
				}
			}
		});
	}

	/** Opens the screen the sign-in was started for; LOGIN_TYPE 8 opens nothing further. */
	void openNextScreen() {
		// This also finishes this activity, because onCreate added it to the list.
		for (Activity act : Globals.savedActivities) {
			act.finish();
		}
		// Mapping: 1 opens NewAccount, 2 ReferMain2, 3 BookOnline, 4 or 5 GuestDetails, and 8
		// nothing. Any other value, such as 0 or 6, falls through to ConfirmAppts.
		Class<?> next = (Globals.LOGIN_TYPE == 1) ? NewAccount.class :
				(Globals.LOGIN_TYPE == 2) ? ReferMain2.class :
				(Globals.LOGIN_TYPE == 3) ? BookOnline.class :
				(Globals.LOGIN_TYPE == 4 || Globals.LOGIN_TYPE == 5) ? GuestDetails.class :
				(Globals.LOGIN_TYPE == 8) ? null :
				ConfirmAppts.class;
		if (next != null) {
			startActivity(new Intent(ctx, next));
		}
	}

	class DoLogin extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return new ServerMethod().IrisLogin(1, emailStr, passwordStr, "", "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// An empty string from IrisLogin is treated as a failure to reach the server.
			if (result.equals("")) {
				Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// A missing "success", "data" or "customer" key throws JSONException and ends in
				// the generic alert below.
				if (obj.getBoolean("success")) {
					JSONObject custobj = obj.getJSONObject("data").getJSONObject("customer");
					Globals.savePreferences(ctx, "reviewEmail", emailStr);
					Globals.savePreferences(ctx, "integrationPwd", passwordStr);
					// The customer's id is stored in three places: the static
					// ConfirmAppts.client_slcid and the slc_id and client_id preferences.
					ConfirmAppts.client_slcid = custobj.getString("id");
					Globals.savePreferences(ctx, "slc_id", custobj.getString("id"));
					Globals.savePreferences(ctx, "client_id", custobj.getString("id"));
					// The full name is first name, one space, then last name; for example "Ann"
					// and "Lee" are saved as "Ann Lee".
					Globals.savePreferences(ctx, "reviewName", custobj.getString("firstName")
							+ " " + custobj.getString("lastName"));
					Globals.savePreferences(ctx, "reviewPhone", custobj.getString("mobile"));
					openNextScreen();
				} else {
					// The dialog cannot be cancelled, so only its Register or Cancel button closes
					// it. Register opens MillRegister and leaves this screen open behind it.
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setMessage("We are unable to find your credentials, please register")
							.setCancelable(false)
							.setPositiveButton("Register", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(ctx, MillRegister.class));
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} catch (JSONException e) {
				// If a key is missing partway through the success branch, the preferences saved
				// before that point stay saved.
				e.printStackTrace();
				Utils.showIosAlert((Activity) ctx, "", "Please try again later");
			}
		}
	}
}
