/*
 * Shows contact details fetched from the server when the screen opens. onCreate sets up the header
 * and footer and starts DownloadFilesTask. The task parses the JSON reply into txt on a worker
 * thread, then writes it to the TextView on the UI thread.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.footer.Footer;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends Activity {

	TextView tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		this.ctx = this;

		tv = (TextView) findViewById(R.id.textView2);

		((Header) findViewById(R.id.header)).setActivityAndTitle(this,
				"CONTACT US");

		((Footer) findViewById(R.id.footer)).setActivity(this);

		new DownloadFilesTask().execute();

	}

	Context ctx;

	/*
	 * getting contact us and email
	 */
	private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		String txt;
		ProgressDialog pd;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			// Runs on the UI thread, so the TextView can be written here; a null txt leaves the
			// view empty.
			tv.setText(txt);
			// txt stays null when the request failed or the reply lacked a field.
			if (txt == null)
				Utils.showIosAlert(ContactUs.this, "", "Cannot connect to the server. Please try again later.");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ContactUs.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String result = ServerMethod.getSourceCode(Globals.CONTACT_US);

		

			try {

				// An unparsable reply throws JSONException here, as does a missing key in
				// getString, so the assignment below is skipped.
				JSONObject jsonObj = new JSONObject(result);

				String contct = jsonObj.getString("config_contactus");
				String emails = jsonObj.getString("config_emailid");
				// For config_contactus "X" and config_emailid "Y", txt becomes "X", a line break,
				// then "Email:Y".
				txt = contct + "\nEmail:" + emails;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

}
