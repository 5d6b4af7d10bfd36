/*
 * Joins the loyalty program. onCreate prefills name, email, phone and zip from the preferences
 * saved by sign-in and registration, and the button checks only the name and email before starting
 * Register. Register builds the form fields on the UI thread, posts them in the background, then
 * parses the reply. On a "true" status it commits the returned user_id, which LoyaltyMain reads to
 * decide whether the device has joined, and opens LoyaltyMain once the dialog is confirmed.
 */
package com.fenvarix.charlespenzon.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the loyalty program: posts Globals.LOYALTY_REGISTER with the same fields as the sign-in
 * screen's automatic registration (BookLogin.Loyalty), keeps the reply's user_id in
 * SharedPreferences "loyalty" and opens the loyalty card (LoyaltyMain).
 */
public class LoyaltyRegister extends Activity {

	EditText nameEt, emailEt, phoneEt, zipEt;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.loyalty_register);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "LOYALTY");

		nameEt = (EditText) findViewById(R.id.user_name);
		emailEt = (EditText) findViewById(R.id.user_email);
		phoneEt = (EditText) findViewById(R.id.user_phone);
		zipEt = (EditText) findViewById(R.id.user_zip);

		// The details a signed-in client already gave.
		nameEt.setText(Globals.loadPreferences(ctx, "reviewName"));
		emailEt.setText(Globals.loadPreferences(ctx, "reviewEmail"));
		phoneEt.setText(Globals.loadPreferences(ctx, "reviewPhone"));
		zipEt.setText(Globals.loadPreferences(ctx, "reviewZip"));

		((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone and zip may be left empty. The email is checked untrimmed but sent
				// trimmed, so surrounding spaces can make a valid address fail the check.
				if (nameEt.getText().toString().trim().length() == 0)
					Utils.showIosAlert(LoyaltyRegister.this, "Loyalty", "Please enter your name.");
				else if (!Globals.emailValidate(emailEt.getText().toString()))
					Utils.showIosAlert(LoyaltyRegister.this, "Loyalty", "Please enter a valid email address.");
				else
					new Register().execute();
			}
		});
	}

	class Register extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		/**
		 * Each click creates a new Register, so this list starts empty every time and fields are
		 * never sent twice.
		 */
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Concatenating with "" turns the salon id into its string form.
			nameValuePairs.add(new BasicNameValuePair("salon_id", "" + Globals.SALON_ID_GC));
			nameValuePairs.add(new BasicNameValuePair("user_name", nameEt.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("user_email", emailEt.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("user_phone", phoneEt.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("user_zip", zipEt.getText().toString().trim()));
			// The form field user_mac is filled with Globals.RegistrationId.
			nameValuePairs.add(new BasicNameValuePair("user_mac", Globals.RegistrationId));
			pd = new ProgressDialog(ctx);
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request and reply are logged on the background thread along with the call.
			String result = new ServerMethod().postData(Globals.LOYALTY_REGISTER, nameValuePairs);
			Globals.logWsDetails(Globals.LOYALTY_REGISTER, nameValuePairs, result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The dismiss call is guarded so that a failure there does not stop the reply from
				// being handled.
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both null and whitespace-only replies count as a failed connection.
			if (result == null || result.trim().length() == 0) {
				Utils.showIosAlert(LoyaltyRegister.this, "Loyalty", "Error connecting to the server. Please try again later.");
				return;
			}
			try {
				JSONObject jobj = new JSONObject(result);
				// getString coerces the value, so either a JSON boolean true or the string "true"
				// matches.
				if (jobj.getString("status").equals("true")) {
					SharedPreferences.Editor editor = getSharedPreferences("loyalty", Activity.MODE_PRIVATE).edit();
					// commit writes synchronously, so LoyaltyMain already sees the user_id when it
					// opens.
					editor.putString("user_id", jobj.getString("user_id"));
					editor.commit();
					// LoyaltyMain opens only after OK is pressed. The empty negative-button label
					// is passed together with a null listener.
					new CustomDialog(LoyaltyRegister.this).title("Loyalty")
							.message(jobj.optString("message", "You have joined the loyalty program."))
							.positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
								@Override
								public void positiveButtonClick(CustomDialog dialog) {
									startActivity(new Intent(LoyaltyRegister.this, LoyaltyMain.class));
									finish();
								}
							}).negativeButton("", null).show();
				} else {
					// A failure reply without "message" gets the fallback text.
					Utils.showIosAlert(LoyaltyRegister.this, "Loyalty",
							jobj.optString("message", "Registration failed. Please try again later."));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showIosAlert(LoyaltyRegister.this, "Loyalty", "Error occured. Please try again later.");
			}
		}
	}
}
