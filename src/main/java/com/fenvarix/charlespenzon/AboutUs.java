/*
 * Shows a screen whose body text comes from the server, and offers a newsletter sign-up and a link
 * to the team list. onCreate starts a network task that hands its reply to mMessageReceiver, which
 * fills the content view from the config_aboutus field. The activity handles clicks itself. The
 * newsletter button opens an email prompt, and the NewsLetter task posts any valid input. The team
 * button opens Staff2List.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.footer.Footer;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Activity implements View.OnClickListener {

	Context ctx;

	TextView tvcontent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		// ctx is kept so the dialog listener, the NewsLetter task and the receiver can reach this
		// activity; NewsLetter casts it back to Activity to show its alerts.
		ctx = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "ABOUT US");
		((Footer) findViewById(R.id.footer)).setActivity(this);

		tvcontent = (TextView) findViewById(R.id.content);
        // The reply is handled by the receiver passed here. tvcontent must be bound before this
        // call because that receiver writes into it.
        new NetworkGlobals.PerformAsyncTaskProcess(1, this, Globals.ABOUT_US,null, null, "aboutUs", mMessageReceiver, true)
                .execute();

	}

	private void NewLetterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Email Address");
		builder.setMessage("Please enter your email address "
				+ "*By entering your email address, your email address is secure with us, and will not be shared to any third party");

		// Set up the input
		final EditText input = new EditText(this);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String mail = input.getText().toString();
				// The address is posted only when it is non-empty and Globals.emailValidate
				// accepts it. Otherwise a toast asks for a valid address, and the user must open
				// the prompt again.
				if (mail.length() > 0 && Globals.emailValidate(mail)) {
					dialog.dismiss();
					new NewsLetter(mail).execute();

				} else {
					Toast.makeText(ctx, "Please enter valid email address.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.show();
	}

	/**
	 * Posts one email address to the newsletter endpoint off the main thread. A progress dialog
	 * shows from the start of the task until the reply arrives.
	 */
	class NewsLetter extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String mEmail;

		public NewsLetter(String email) {
			mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AboutUs.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.postNewsLetter(ctx, Globals.SALON_NEWSLETTER,
					mEmail);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// A reply whose msg field equals 1 counts as success; any other number, an
				// unparsable reply or a missing msg shows the error alert.
				if (obj.getInt("msg") == 1) {
					Utils.showIosAlert((Activity) ctx, "Success",
							"Your email address successfully added for Newsletter");
				} else {
					Utils.showIosAlert((Activity) ctx, "Error",
							"Error occured. Please try again later");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showIosAlert((Activity) ctx, "Error",
						"Error occured. Please try again later");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newsletter:
			NewLetterDialog();
			break;
		case R.id.ourteam:
			Intent intent = new Intent(ctx, Staff2List.class);
			intent.putExtra("title", "Team");
			intent.putExtra("slc_id", "");
			ctx.startActivity(intent);
			break;

		default:
			break;
		}
	}
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // The task sends one reply, so the receiver unregisters first, whatever the reply.
            LocalBroadcastManager.getInstance(AboutUs.this).unregisterReceiver(mMessageReceiver);
            // A blank reply (a failed request arrives as "\n\n") leaves the content empty.
            if (message.trim().length() == 0) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(message);
                String data = obj.getString("config_aboutus");
                tvcontent.setText(data + "\n");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
