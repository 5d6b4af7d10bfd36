/*
 * Looks up the balance of a gift card by its serial number. A tap on search copies the typed
 * number into the static lserialnum. GetBalance then shows a blocking progress dialog, posts that
 * number to the server off the UI thread, and parses the JSON reply. On a "true" status it stores
 * the balance in the static balance field and opens ShowgiftcardBalende. Otherwise it clears the
 * input and shows the server's message.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGiftcardBalance extends Activity {
	
	EditText giftacrd;
	TextView search;
	Context ctx;
	 
	/**
	 * Static so the background task can read the number last searched; it is overwritten on every
	 * search tap.
	 */
	public static  String lserialnum;
	/**
	 * Holds the balance string from the last reply with status "true". It keeps "0" until a lookup
	 * succeeds and is not reset between lookups.
	 */
	public static String balance ="0";
	ImageView abt_info;

	private FirebaseAnalytics firebaseAnalytics;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.giftcardbal);
		Header header = (Header) findViewById(R.id.header);
		abt_info=(ImageView)header.findViewById(R.id.abt_info);
		abt_info.setVisibility(View.INVISIBLE);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		header.setActivityAndTitle(this, "Check Gift Card Balance");
		
		
		giftacrd=(EditText)findViewById(R.id.giftacrd);
		search=(TextView)findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				//track the event for analytics

				firebaseAnalytics.setCurrentScreen((Activity) ctx, "Checked Gift Card Balance", "Checked Gift Card Balance");

				lserialnum=giftacrd.getText().toString();
				// An empty field stops the request and shows a prompt. Any other text, including
				// only spaces, is sent as typed.
				if(!lserialnum.equals(""))
				{
					(new GetBalance()).execute();
				}
				else
				{
					Utils.showIosAlert(CheckGiftcardBalance.this, "", "Please enter your giftcard number.");
				}
			}
			
		});
	}
	/**
	 * Runs the balance request. The dialog is shown on the UI thread before the call,
	 * doInBackground makes the network call, and onPostExecute dismisses the dialog and then opens
	 * the result screen or shows an alert.
	 */
	class GetBalance extends AsyncTask<Void, String, String> 
	{

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd=new ProgressDialog(CheckGiftcardBalance.this);
			// Not cancelable, so the form stays blocked until onPostExecute dismisses the dialog.
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			// Reads the static lserialnum, which the click handler sets just before execute().
			String res =ServerMethod.checkgiftcard(Globals.BASE_URL + "online_booking_api/salonbiz_giftcard_bal_serial_num", lserialnum);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.d("VRV", "categories!!!!!!!!!!!!!!!!!!!!! "+result);

			pd.dismiss();
			JSONObject json;
			try {
				json = new JSONObject(result);

				// Status is compared as the string "true". JSONObject.getString converts a boolean
				// to that string, so either form from the server matches.
				String status = json.getString("status");

				if (status.equals("true"))
				{
					// The balance is stored before the next screen starts, so the value is already
					// in place when that screen opens.
					balance = json.getString("balance");
					
					Intent i=new Intent(CheckGiftcardBalance.this, ShowgiftcardBalende.class);
					startActivity(i);
				}
				
				else
				{
					// On failure the input is cleared and the server's "message" text is shown. A
					// reply without "message" throws and falls into the generic error below.
					giftacrd.setText("");
					Utils.showIosAlert(CheckGiftcardBalance.this, "", json.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Any parse failure, such as a reply that is not JSON or lacks "status", ends in
				// this generic alert.
				Utils.showIosAlert(CheckGiftcardBalance.this, "", "Error occured. Please try again later.");
			}
		}
	}
}
