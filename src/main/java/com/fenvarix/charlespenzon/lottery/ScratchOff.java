/*
 * Runs a scratch-card game against a server. onCreate picks an identifier (a Google account email
 * that matches the email pattern, otherwise the device id or Android id) and saves today's date
 * under "lotteryDate". It then sends the trail request. The one checkReceiver handles every reply.
 * While randomCode is empty, it reads a JSON status: a successful trail reply sets callWebService,
 * which lets firstTouched send the check request once. A reply containing random_number shows the
 * gift and the Claim button. The claim popup sends name, email and code to the winner URL, whose
 * reply is a plain "1" on success.
 */
package com.fenvarix.charlespenzon.lottery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.imagegallery.ImageLoader;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchOff extends Activity implements PaintView.FirstTouchListener{

	PaintView paintView;
	TextView label;
	String labelStr;
	Button claim, claim2;
	EditText name, email;

	/**
	 * Empty until a win is reported; the receiver uses this to tell JSON status replies from the
	 * plain-text reply to the winner submission.
	 */
	String randomCode;
	/**
	 * True once the check request has been sent; on a failed status it decides between showing the
	 * message in the label and alerting and leaving.
	 */
	boolean touch = false;
	/**
	 * Set only by a trail reply with status true; firstTouched sends nothing before that.
	 */
	boolean callWebService = false;
	String getDeviceUniqueId;
	ImageView lotterypic;
	Context ctx;
	ImageLoader imageLoader;
	List<NameValuePair> nameValuePairs;
	String primaryEmailAddr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratch_off);
		((Header)findViewById(R.id.header)).setActivityAndTitle(this,"SCRATCH OFF");
		paintView = (PaintView)findViewById(R.id.img1);
		paintView.setOnFirstTouchListener(this);
		ctx = this;
		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
			// Every matching account overwrites the field, so the last match wins, not the first.
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					primaryEmailAddr = account.name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			primaryEmailAddr = "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			String androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The device id is preferred over the Android id; if both are null or empty, the
			// identifier stays null.
			if (deviceId == null || deviceId.length() == 0) {
				if (androidId == null || androidId.length() == 0) {
				} else {
					getDeviceUniqueId = androidId;
				}
			} else {
				getDeviceUniqueId = deviceId;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reading the device id can be refused (newer platforms, no permission); the Android id
			// still applies.
			getDeviceUniqueId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		imageLoader = new ImageLoader(ctx);
		label = (TextView)findViewById(R.id.label);
		claim = (Button)findViewById(R.id.claim);
		claim2 = (Button)findViewById(R.id.claim2);
		lotterypic = (ImageView)findViewById(R.id.lottery_pic);
		randomCode = "";
		labelStr = "";
		// A non-empty account email replaces the device id as the identifier sent to the server.
		if(primaryEmailAddr != null && primaryEmailAddr.length() != 0)
			getDeviceUniqueId = primaryEmailAddr;

		Globals.savePreferences (ScratchOff.this,"lotteryDate",getStringFromDate());
		// The same list is sent by both the trail request and the later check request.
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("unique_device_id", getDeviceUniqueId));
		if(NetworkGlobals.haveInternet(ctx))
			new NetworkGlobals.PerformAsyncTaskProcess(2, ScratchOff.this, Globals.URL_LOTTERY_TRAIL, null, nameValuePairs, "scratchOff", checkReceiver, true).execute();
		else
			Utils.showIosAlertAndGoBack(((Activity) ctx),"","Please check your internet connection and try again later.",false);
		claim2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The popup opens only after a win reply has made the claim button visible.
				if(claim.getVisibility() == View.VISIBLE)
					showPopup();
			}
		});
	}

	void showPopup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ScratchOff.this);
		LayoutInflater inflater = getLayoutInflater();
		builder.setTitle("Claim your Gift");
		builder.setView(inflater.inflate(R.layout.lottery_popup, null))
		.setPositiveButton("Claim",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fields are looked up on the dialog because the inflated layout is not kept
				// anywhere else.
				AlertDialog alertDialog = (AlertDialog)dialog;
				EditText name = (EditText)alertDialog.findViewById(R.id.username);
				EditText email = (EditText)alertDialog.findViewById(R.id.emailAddr);
				String nameStr = name.getText().toString();
				String emailStr = email.getText().toString();
				// Both fields must be non-empty; the email text is not checked against any pattern
				// here.
				if(nameStr.length() != 0 && emailStr.length() != 0){
					List<NameValuePair> otherNameValuePairs = new ArrayList<NameValuePair>();
					otherNameValuePairs.add(new BasicNameValuePair("name", nameStr));
					otherNameValuePairs.add(new BasicNameValuePair("email", emailStr));
					otherNameValuePairs.add(new BasicNameValuePair("random_number", randomCode));
					new NetworkGlobals.PerformAsyncTaskProcess(2, ScratchOff.this, Globals.URL_LOTTERY_SUBMIT_WINNER, null, otherNameValuePairs, "scratchOff", checkReceiver, true).execute();
				}else{
					Utils.showIosAlert(ScratchOff.this, "Scratchoff", "Please enter all the fields", false);
				}
			}
		});
		builder.show();
	}

	/**
	 * Formats the current day as year-month-day with a US locale, so the digits stay ASCII
	 * whatever the device locale.
	 */
	private String getStringFromDate() {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
		Date date = new Date();
		return format.format(date);
	}

	private BroadcastReceiver checkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver removes itself on every reply, and each request is handed it again, so
			// it handles one reply per request.
			LocalBroadcastManager.getInstance(ScratchOff.this).unregisterReceiver(checkReceiver);
			String message = intent.getStringExtra("message");
			Log.v("ScratchOff", "message : "+message);
			// A blank reply is dropped after the receiver has already been removed.
			if(message.trim().length() == 0)
				return;
			try {
				if(randomCode.length() == 0){
					JSONObject jobj = new JSONObject(message);
					if(jobj.getBoolean("status")){
						callWebService = true;
						// A scratch made before this reply arrived sends the check request now.
						if(paintView.calledFirstTouch)
							firstTouched();
						// The raw text is checked for the key before it is read, so a success
						// reply without a win only enables the check request.
						if(message.contains("random_number")){
							randomCode = jobj.getString("random_number");
							labelStr = "Congratulations!! You won \n"+jobj.getString("gift")+"\nClick the Claim button below to claim your gift.";
							claim.setVisibility(View.VISIBLE);
							label.setText(labelStr);
						}
					}else{
						Log.v("ScratchOff", "touch : "+touch);
						// A failure before any scratch comes from the trail request and closes the
						// screen; a failure after a scratch only updates the label.
						if(touch){
							label.setText(jobj.getString("message"));
						}else
							Utils.showIosAlertAndGoBack((Activity) ScratchOff.this,"",jobj.getString("message"),false);
					}
				}
				else{
					// The winner reply is compared as plain text after trimming; any value other
					// than "1" is treated as an error.
					if(message.length() != 0 && message.trim().equals("1"))
						Utils.showIosAlertAndGoBack( ScratchOff.this,"ScratchOff","Congratulations. The voucher code has been emailed to you.",false);
					else
						Utils.showIosAlert(ScratchOff.this, "ScratchOff", "Error occured. Please try again later.", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("ScratchOff", "issue : "+e.getMessage());
			}
		}
	};

	@Override
	public void firstTouched() {
		// Sends the check at most once and never before the trail succeeds. A touch made too early
		// is replayed by the receiver once callWebService is set.
		if(!touch && callWebService){
			touch = true;
			new NetworkGlobals.PerformAsyncTaskProcess(2, ScratchOff.this, Globals.URL_LOTTERY_CHECK, null, nameValuePairs, "scratchOff", checkReceiver, false).execute();
		}
	}
}
