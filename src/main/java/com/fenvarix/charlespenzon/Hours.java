/*
 * Shows the salon's opening hours and address in the shared about-us layout, with the header info
 * icon, footer and newsletter button hidden. onCreate starts DownloadFilesTask. Its background
 * step fetches the salon information JSON for SpaHome.PARTICULAR_SALON_ID into activity fields,
 * and its post step writes them to the text views on the UI thread. A newsletter path also exists:
 * onClick opens an email dialog, and a valid address runs NewsLetter, which posts it and shows a
 * success or error alert based on the reply's msg value.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.footer.Footer;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Hours extends Activity implements View.OnClickListener {
	TextView tvcontent;
	TextView address;
	TextView city;
	String saloncity;
	String salonadd;
	/**
	 * Set to this in onCreate; the inner tasks and dialog listeners use it as a Context and, by
	 * cast, as an Activity.
	 */
	Context ctx;
	ImageView info;
	Button mNewsLetter;
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		this.ctx = this;
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		firebaseAnalytics.setCurrentScreen((Activity) ctx, "Hours", "Hours");
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "HOURS");
		info = (ImageView) header.findViewById(R.id.abt_info);
		info.setVisibility(View.GONE);
		Footer footer = (Footer) findViewById(R.id.footer);
		footer.setActivity(this);
		// The footer still gets its activity before it is hidden, so it stays wired if it is shown
		// later.
		footer.setVisibility(View.GONE);
		mNewsLetter = (Button) findViewById(R.id.newsletter);
		mNewsLetter.setVisibility(View.GONE);
		tvcontent = (TextView) findViewById(R.id.content);
		address = (TextView) findViewById(R.id.address);
		city = (TextView) findViewById(R.id.city);
		// Started last so that the views filled in onPostExecute are already looked up.
		new DownloadFilesTask().execute();
	}

	private void NewLetterDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Email Address");
		alert.setMessage("Please enter your email address "
				+ "*By entering your email address, your email address is secure with us, and will not be shared to any third party");

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String email = input.getText().toString();
				// Empty input fails before Globals.emailValidate runs; on failure only a toast is
				// shown and no request is sent.
				if (email.length() > 0 && Globals.emailValidate(email)) {
					dialog.dismiss();
					new NewsLetter(email).execute();
				} else {
					Toast.makeText(ctx, "Please enter valid email address.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();

	}

	/**
	 * Only the newsletter and ourteam ids are handled; the team list opens with an empty slc_id
	 * extra and the title "Team".
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		if (id == R.id.newsletter) {
			NewLetterDialog();
		} else if (id == R.id.ourteam) {
			intent = new Intent(ctx, Staff2List.class);
			intent.putExtra("title", "Team");
			intent.putExtra("slc_id", "");
			ctx.startActivity(intent);
		}
	}

	/**
	 * Posts a single email to Globals.SALON_NEWSLETTER off the main thread, with a progress dialog
	 * shown from pre to post execute.
	 */
	class NewsLetter extends AsyncTask<Void, Integer, String> {
		ProgressDialog progressDialog;
		String mEmail;

		public NewsLetter(String email) {
			mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Hours.this);
			progressDialog.setMessage("Loading..");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = ServerMethod.postNewsLetter(ctx,
					Globals.SALON_NEWSLETTER, mEmail);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			try {
				// A reply that is not JSON, or that lacks an integer msg field, falls into the
				// catch and shows the same error alert as any msg other than 1.
				JSONObject jsonObj = new JSONObject(result);
				int msg = jsonObj.getInt("msg");
				if (msg == 1) {
					Utils.showIosAlert((Activity) ctx, "Success",
							"Your email address successfully added for Newsletter");
				} else {
					Utils.showIosAlert((Activity) ctx, "Error", "Error occured. Please try again later");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showIosAlert((Activity) ctx, "Error", "Error occured. Please try again later");
			}
		}

	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog progressDialog;
		String txt;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Wrapped so that an exception from closing the dialog does not skip filling the
				// views below.
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// txt and salonadd stay null if the fetch or parse failed, which leaves those views
			// empty.
			tvcontent.setText(txt);
			city.setText(Globals.pSALON_NAME);
			address.setText(salonadd);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Hours.this);
			progressDialog.setMessage("Loading..");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d("VRV", "after!!!!!!!!!!!!  " + SpaHome.PARTICULAR_SALON_ID);
			// For example, salon id 12 gives BASE_URL followed by wsplus/information/12.
			String url = Globals.BASE_URL + "wsplus/information/"
					+ SpaHome.PARTICULAR_SALON_ID;
			Log.d("VRV", "hours          " + url);
			final String result = ServerMethod.getSourceCode(url);
			Log.d("VRV", "hours            " + result);
			// The keys are read in order, so a missing config_hours also leaves salon_name and
			// salon_address unset; the exception is only printed.
			try {
				JSONObject js = new JSONObject(result);
				txt = js.getString("config_hours");
				saloncity = js.getString("salon_name");
				salonadd = js.getString("salon_address");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
