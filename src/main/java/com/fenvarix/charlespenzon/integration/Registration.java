/*
 * Collects the email, password and zip code for a new account and registers it on the server.
 * onCreate reads the sign-in type and the social ids from the extras and prefills the fields; the
 * password field stays visible only for type 1. The register button checks the fields and starts
 * DoRegister. On a true "status" it saves the details to preferences, sets RESULT_OK and finishes;
 * otherwise it shows the server's message.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the client whose sign-in found no account; started for a result by CustomLogin.
 * Extras: email, password, fbid, gmail, twitter (String) and type (int: 1 email, 2 Facebook,
 * 3 Google, 4 Twitter), as ServerMethod.IrisRegister takes them. Returns RESULT_OK once the account
 * exists, and the caller then signs in again.
 */
public class Registration extends Activity {

	Context ctx;
	EditText emailEt, passwordEt, zipcodeEt;
	/**
	 * Defaults to 1, the email sign-in, when the caller passes no "type" extra.
	 */
	int type;
	/**
	 * These may be null when their extras are absent; they are passed on to IrisRegister
	 * unchanged.
	 */
	String fbid, gmail, twitter;
	String emailStr = "", passwordStr = "", zipcodeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integration_registration);
		ctx = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Register");

		type = getIntent().getIntExtra("type", 1);
		fbid = getIntent().getStringExtra("fbid");
		gmail = getIntent().getStringExtra("gmail");
		twitter = getIntent().getStringExtra("twitter");

		emailEt = (EditText) findViewById(R.id.emailEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		zipcodeEt = (EditText) findViewById(R.id.zipcodeEt);

		String email = getIntent().getStringExtra("email");
		// For a Google sign-in (type 3) with no email extra, the Google account value in gmail
		// fills the email field.
		if ((email == null || email.length() == 0) && type == 3) {
			email = gmail;
		}
		emailEt.setText(email);
		passwordEt.setText(getIntent().getStringExtra("password"));
		// Only the email sign-in has a password of its own.
		if (type != 1) {
			// The hidden field still holds the "password" extra, and its text is still read into
			// passwordStr and sent on register.
			passwordEt.setVisibility(View.GONE);
		}

		Button register = (Button) findViewById(R.id.register_btn);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailStr = emailEt.getText().toString().trim();
				passwordStr = passwordEt.getText().toString().trim();
				zipcodeStr = zipcodeEt.getText().toString().trim();
				// Checks run in order: email, then the password (only for type 1), then zip code,
				// so only the first problem found is reported.
				if (emailStr.length() == 0 || !Globals.emailValidate(emailStr)) {
					Utils.showIosAlert((Activity) ctx, "", "Please enter valid email address");
				} else if (type == 1 && passwordStr.length() == 0) {
					Utils.showIosAlert((Activity) ctx, "", "Please enter password");
				} else if (zipcodeStr.length() == 0) {
					Utils.showIosAlert((Activity) ctx, "", "Please enter zip code");
				} else {
					new DoRegister().execute();
				}
			}
		});
	}

	class DoRegister extends AsyncTask<Void, Void, String> {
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
			// The trimmed email fills two of IrisRegister's parameters, and the social ids go
			// through as the caller gave them.
			return new ServerMethod().IrisRegister(emailStr, zipcodeStr, type, emailStr, passwordStr,
					fbid, gmail, twitter);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result.equals("")) {
				Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
				return;
			}
			try {
				JSONObject jObj = new JSONObject(result);
				// This reply signals success with "status", while the sign-in reply uses
				// "success".
				if (jObj.getBoolean("status")) {
					Globals.savePreferences(ctx, "reviewEmail", emailStr);
					Globals.savePreferences(ctx, "reviewZip", zipcodeStr);
					// A stored password would only mean something for the email sign-in, so other
					// types save none.
					if (type == 1) {
						Globals.savePreferences(ctx, "integrationPwd", passwordStr);
					}
					// The preferences are already saved when the caller gets RESULT_OK and signs
					// in again.
					setResult(RESULT_OK);
					finish();
				} else {
					// If "message" is missing, getString throws and the generic alert below is
					// shown instead.
					Utils.showIosAlert((Activity) ctx, "", jObj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showIosAlert((Activity) ctx, "", "Please try again later");
			}
		}
	}
}
