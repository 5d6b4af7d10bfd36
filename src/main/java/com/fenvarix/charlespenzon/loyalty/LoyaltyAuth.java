/*
 * Validates a purchase with an authorization code that the user types or scans. Submit hides the
 * keyboard and runs Loyalty2, which posts to a URL built from LoyaltyMain.userid and the code.
 * Loyalty2 parses the JSON reply into LoyaltyMain's static fields, and onPostExecute reads those
 * fields back. With status "true", punch_equal "1" returns result "1" at once, and any other
 * punch_equal shows a confirmation dialog whose OK button returns "2". Otherwise an error alert
 * appears. The scan button asks for camera and storage permissions, then opens ScannerActivity,
 * whose "code" result fills the field.
 */
package com.fenvarix.charlespenzon.loyalty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.DynamicPermissionsActivity;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ScannerActivity;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoyaltyAuth extends DynamicPermissionsActivity {
	ImageView scan;
	EditText card;
	Button submit;
	/**
	 * Request code passed when starting the scanner.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;

	/**
	 * Captured on each submit click and read later by the background task.
	 */
	String auth_code="";
	FirebaseAnalytics firebaseAnalytics;

	/**
	 * Reads the stream line by line and adds "\n" after every line, so "a" then "b" gives
	 * "a\nb\n". An IOException ends reading with what was gathered so far, and the stream is
	 * closed either way.
	 */
	public static String generateString(InputStream stream) {

		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loyalty_auth);

		firebaseAnalytics = FirebaseAnalytics.getInstance(LoyaltyAuth.this);

		((TextView)findViewById(R.id.textView1)).setText("Validation");
		scan=(ImageView) findViewById(R.id.scan);
		card=(EditText) findViewById(R.id.editText1);
		submit=(Button) findViewById(R.id.button1);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				auth_code = card.getText().toString();
				firebaseAnalytics.setCurrentScreen(LoyaltyAuth.this, "Rewards_Clicked_Submit",
						"Rewards_Clicked_Submit");
				// Only blank input such as "   " is rejected; the untrimmed text is what gets
				// sent.
				if(auth_code.trim().length()>0){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(card.getWindowToken(), 0);
					if(NetworkGlobals.haveInternet(LoyaltyAuth.this))
						new Loyalty2().execute();
					else
						Utils.showIosAlertAndGoBack(LoyaltyAuth.this, "Loyalty", "Please check your internet connection and try again later.");						
				}
				else{
					Utils.showIosAlert(LoyaltyAuth.this, "Authorization code", "Please enter code");
				}
			}
		});

		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The scanner starts only after both listed permissions are granted.
				requestDynamicPermissions(new DynamicPermissionsListener() {
					@Override
					public void addRequiredPermissions(LinkedHashSet<String> requiredPermissions) {
						requiredPermissions.add(Manifest.permission.CAMERA);
						requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}

					@Override
					public void onRequestedPermissionsGranted() {
						Intent intent = new Intent(LoyaltyAuth.this, ScannerActivity.class);
						startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only RESULT_OK carries the scanner's "code" extra.
		if (resultCode == RESULT_OK) {
			final Bundle extras = data.getExtras();
			final String result = extras.getString("code");
			card.setText(result);
		}
	}

	class Loyalty2 extends AsyncTask<Void,Void,Void>{
		/**
		 * Created on the UI thread in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd =new ProgressDialog(LoyaltyAuth.this);
			pd.setMessage("Loading..");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Cleared first, so a failed request is not mistaken for the previous punch's result.
			LoyaltyMain.punch_update_status = "";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The URL is base + userid + "/" + code + "/", with only spaces escaped; userid 7
				// and code "AB 12" append "7/AB%2012/".
				HttpPost httppost = new HttpPost(Globals.LOYALTY_SET_USER_PUNCH+LoyaltyMain.userid+"/"+auth_code.replace(" ", "%20")+"/");				
				Log.d("LoyaltyAuth", "loyalty Main                   "+Globals.LOYALTY_SET_USER_PUNCH+LoyaltyMain.userid+"/"+auth_code.replace(" ", "%20")+"/");
				HttpResponse response = httpclient.execute(httppost);
				
				// The whole body is read into one string before JSON parsing.
				String data=generateString(response.getEntity().getContent());
				Log.d("LoyaltyAuth", "data              "+data);
				JSONObject jobj = new JSONObject(data);
				// These fields are written only if the request and parsing succeed; otherwise the
				// status stays "" and onPostExecute shows the error.
				LoyaltyMain.punch_equal=jobj.getString("punch_equal");
				LoyaltyMain.punch_update_status=jobj.getString("status");
				LoyaltyMain.punch_update_msg=jobj.getString("msg");
				LoyaltyMain.lottery_message = jobj.getString("lottery_message");
			} catch (Exception e) {
				// Any failure (network, missing key, bad JSON) is only logged; the fields already
				// written keep their values.
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An exception from dismiss is logged so the result handling below still runs.
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The status is compared as text ignoring case, so "" from a failed request falls to
			// the error alert.
			if(LoyaltyMain.punch_update_status.equalsIgnoreCase("true")){
				// A punch_equal of "1" returns result "1" without showing a dialog.
				if(LoyaltyMain.punch_equal.equalsIgnoreCase("1")){
					Intent data=new Intent();
					data.putExtra("result", "1");
					setResult(Activity.RESULT_OK,data);
					finish();
				}else{
					
		        	final Dialog dialog = new Dialog(LoyaltyAuth.this, R.style.ThemeDialogCustom);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.optionaldialog);
					Button cancel=(Button) dialog.findViewById(R.id.cancel);
			        Button ok=(Button) dialog.findViewById(R.id.ok);
					
					TextView text_dialog=(TextView) dialog.findViewById(R.id.text_dialog);
					text_dialog.setText("WOOHOO!");
					TextView text=(TextView) dialog.findViewById(R.id.text);
					text.setVisibility(View.VISIBLE);
					text.setText("Your purchase has been validated!");	
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					// With cancel hidden, OK is the only button, and it returns result "2".
					cancel.setVisibility(View.GONE);
			        
			        ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
							Intent data=new Intent();
							data.putExtra("result", "2");
							setResult(Activity.RESULT_OK,data);
							finish();
						}
					});
			        dialog.show();
				}

			}
			else{

				Utils.showIosAlert(LoyaltyAuth.this, "", "Please check the Authorization code and try again.");
			}
		}	    	
	}

}
