/*
 * Login screen with three ways in: stored email credentials, Google sign-in through
 * GoogleApiClient with the Plus API, and a forgot-password dialog, plus a link to Login for
 * registering. Every login attempt runs DownloadAppointments. On success it stores the client ids
 * in ConfirmAppts statics and preferences, finishes every activity in Globals.savedActivities, and
 * opens the screen selected by Globals.LOGIN_TYPE. On failure it offers Registration, whose
 * RESULT_OK triggers a new login with the saved credentials. The Google path runs onClick,
 * signInWithGplus, resolveSignInError, the resolution screen, onActivityResult reconnecting,
 * onConnected, getProfileInformation and then DownloadAppointments.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.imagegallery.ImageLoader;
import com.fenvarix.charlespenzon.products.GuestDetails;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLogin extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code for Registration, checked in onActivityResult.
	 */
	private static final int SOCIAL_CONST = 12345;
	Context ctx;
	RelativeLayout registerLayout;
	TextView forgotPwd;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while the Google resolution screen is showing, so onConnectionFailed does not overwrite
	 * the result being resolved.
	 */
	private boolean mIntentInProgress;

	private boolean mSignInClicked;

	/**
	 * The last Google failure that has a resolution, used by resolveSignInError. While it is still
	 * null, that method's outer catch absorbs the exception and the click does nothing.
	 */
	private ConnectionResult mConnectionResult;
	private static final int RC_SIGN_IN = 0;

	private final String PENDING_ACTION_BUNDLE_KEY = "com.fenvarix.samplesalon.integration:PendingAction";

	ImageLoader imageLoader;

	AsyncTask<Void, Void, Void> mRegisterTask;

	String google_email = "";
	String facebookId = "", twitter_name = "", gmail = "";
	String emailStr = "", passwordStr = "";
	boolean isLogin = true;
	/**
	 * Login method sent to IrisLogin and Registration: 1 for email, 3 for Google.
	 */
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that a successful login can finish this screen together with the earlier
		// ones.
		Globals.savedActivities.add(this);
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			// Nothing saves this key, so a saved state usually has no value under it.
			if (name != null)
				pendingAction = PendingAction.valueOf(name);
		}
		setContentView(R.layout.social_login);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Login");
		registerLayout = (RelativeLayout) findViewById(R.id.register);
		forgotPwd = (TextView) findViewById(R.id.forgot_text);

		registerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent chgpwd = new Intent(CustomLogin.this, Login.class);
				startActivity(chgpwd);
			}
		});

		forgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				passwordDialog();
			}
		});
		// As in BookLogin, a Google client that cannot be built (addApi rejects the null options)
		// leaves mGoogleApiClient null and the Google button does nothing.
		try {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(Plus.API, null).addScope(Plus.SCOPE_PLUS_LOGIN).build();
			// Connects asynchronously; the outcome arrives in onConnected or onConnectionFailed.
			mGoogleApiClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void passwordDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Please enter the email");

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						// Trimmed input; an empty value only shows a toast and sends no request.
						String value = input.getText().toString().trim();
						if(value.length()>0)
							new getForgotPwd(value).execute();
						else
							Toast.makeText(ctx, "Please enter the email",Toast.LENGTH_SHORT).show();
						// Dismisses the dialog in both branches, so the user reopens it to retry.
						dialog.dismiss();
					}
				});

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

		alert.show();
	}

	class getForgotPwd extends AsyncTask<Void, Integer, String>
	{
		ProgressDialog pd;
		String  user_mail;
		public getForgotPwd(String user_mail)
		{
			this.user_mail =user_mail;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CustomLogin.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			// Network call for the reset mail; its JSON status decides which alert is shown.
			String res= ServerMethod.getPassword(ctx,Globals.INTEGRATION_USERLOGIN_FORGOT_PWD, user_mail);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			try {

				JSONObject jObj=new JSONObject(result);
				boolean st = jObj.getBoolean("status");
				if(st)
				{
					Utils.showIosAlert((Activity)ctx,Globals.SALON_NAME,"Please check your mail for password");
				}
				else
				{
					Utils.showIosAlert((Activity)ctx,Globals.SALON_NAME,jObj.getString("message"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Utils.showIosAlert((Activity)ctx,Globals.SALON_NAME,"Please try again later");
			}
		}
	}

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private PendingAction pendingAction = PendingAction.NONE;

	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			pd.cancel();
			// An empty string means no reply; the user stays here with an error alert.
			if (result.equals("")) {
				Utils.showIosAlert((Activity) ctx, "",
						"Cannot connect to the server. Please try again later.");
				return;
			}
			// A response without the text status falls through silently, leaving the user on this
			// screen.
			if (result.contains("status")) {
				try {
					JSONObject jObj = new JSONObject(result);
					boolean st = jObj.getBoolean("status");
					if (st) {

						// clientid is read as an int for ConfirmAppts and as a string for
						// preferences; org.json converts between the two forms.
						ConfirmAppts.clientId = jObj.getInt("clientid");
						ConfirmAppts.client_slcid = jObj.getString("slc_id");

						Globals.savePreferences(ctx, "slc_id",jObj.getString("slc_id"));
						Globals.savePreferences(ctx, "client_id",jObj.getString("clientid"));

						String appointmentType = jObj.getString("appt_type");

						// Case-insensitive, so "MILL" or "Biz" gives true and any other type, such
						// as "salon", gives false.
						ConfirmAppts.isMillorBiz = appointmentType.equalsIgnoreCase("mill")||appointmentType.equalsIgnoreCase("biz")?true:false;

						try {
							// finish() only marks each activity to close, so this one can still
							// start the next screen below.
							for (Activity act : Globals.savedActivities) {
								act.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// LOGIN_TYPE 1 opens ConfirmAppts, 2 ReferMain2, 3 BookOnline, 4 and 5
						// GuestDetails, and any other value, including 0, ConfirmAppts.
						Intent firstViewIntent = 
												(Globals.LOGIN_TYPE == 1) ? new Intent(CustomLogin.this, ConfirmAppts.class) :
												(Globals.LOGIN_TYPE == 2) ? new Intent(CustomLogin.this, ReferMain2.class) :
												(Globals.LOGIN_TYPE == 3) ? new Intent(CustomLogin.this, BookOnline.class) :
												(Globals.LOGIN_TYPE == 4) ? new Intent(CustomLogin.this, GuestDetails.class) :
												(Globals.LOGIN_TYPE == 5) ? new Intent(CustomLogin.this, GuestDetails.class) :
												new Intent(CustomLogin.this, ConfirmAppts.class);

						startActivity(firstViewIntent);

					} else {
						// Unknown credentials: the dialog offers registration and cannot be
						// dismissed by tapping outside it.
						final AlertDialog.Builder builder = new AlertDialog.Builder(CustomLogin.this);
						builder.setMessage("We are unable to find your credentials, please register").setCancelable(false);
						builder.setPositiveButton("Register",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{

								registration();
							}
						});

						builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
							}
						});
						AlertDialog alert11 = builder.create();
						alert11.show();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					Utils.showIosAlert((Activity) ctx, "", "Please try again later");
				}
			}
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CustomLogin.this);
			pd.setMessage("Loading..");
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			// Sends the current type and every credential field as they stand when the task runs.
			String res = new ServerMethod().IrisLogin(type, emailStr, passwordStr, facebookId, google_email, twitter_name);
			return res;

		}

	}

	/**
	 * Opens Registration with empty email and password and any social ids gathered so far. It is
	 * started for a result so that onActivityResult can log in again afterwards.
	 */
	void registration()
	{
		Intent in = new Intent(CustomLogin.this, Registration.class);
		in.putExtra("email","");
		in.putExtra("password", "");
		in.putExtra("fbid", facebookId);
		in.putExtra("gmail", google_email);
		in.putExtra("twitter", twitter_name);
		in.putExtra("type", type);
		
		startActivityForResult(in,SOCIAL_CONST);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.email:
			type=1;
			// Credentials saved by an earlier login or registration; if either is empty, the Login
			// screen opens instead.
			emailStr = Globals.loadPreferences(ctx, "reviewEmail");
			passwordStr  = Globals.loadPreferences(ctx, "integrationPwd");
			if(emailStr.length()>0 && passwordStr.length()>0)
			{
				new DownloadAppointments().execute();
			}
			else
			{
				Intent in=new Intent(this,Login.class);
				startActivity(in);
			}
			break;

		case R.id.google:
			type=3;
			mSignInClicked = true;
			// An email already fetched by the startup connection skips the sign-in step.
			if(google_email.length()>0)
			{
				if(isLogin)
					new DownloadAppointments().execute();
				else
					registration();
			}
			else
				initGooglePlus();
			break;
		}
	}

	void initGooglePlus() {
		signInWithGplus();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// With no resolution, Play services shows its own error dialog and the result is not kept.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}

		// While a resolution screen is open, the result being resolved is kept rather than
		// replaced.
		if (!mIntentInProgress) {
			mConnectionResult = result;
		}

	}

	/**
	 * Fetching the user's Google account email
	 * */
	private void getProfileInformation() {
		try {
			// A null person means no profile is available, so no email is read and nothing else
			// happens.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

				google_email = Plus.AccountApi.getAccountName(mGoogleApiClient);

				mSignInClicked = false;
				// The connection started in onCreate also arrives here with type still 1. In that
				// case only google_email is filled, and a later Google click reuses it.
				if(type==3)
				{
					if(isLogin)
						new DownloadAppointments().execute();
					else
						registration();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getProfileInformation();
	}

	@Override
	public void onConnectionSuspended(int cause) {

		// Reconnects at once; onConnected runs the profile step again when the link returns.
		mGoogleApiClient.connect();
	}

	/**
	 * Sign-in into google
	 * */
	private void signInWithGplus() {

		// If the client is already connected, nothing happens here; the profile step already ran
		// on connect.
		if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
			resolveSignInError();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {

		try {
			if (mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					// The resolution screen returns to onActivityResult with RC_SIGN_IN.
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution screen cannot be launched, the flag is cleared and a new
					// connection attempt takes its place.
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Whatever the result code, the client reconnects unless it is already connecting; success
		// then reaches onConnected.
		if (requestCode == RC_SIGN_IN)
		{
			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting())
			{
				mGoogleApiClient.connect();
			}
		}
		else if(requestCode == SOCIAL_CONST && responseCode == RESULT_OK){
			// Signs in with the credentials Registration saved, not the ones that were refused.
			emailStr = Globals.loadPreferences(ctx, "reviewEmail");
			passwordStr = Globals.loadPreferences(ctx, "integrationPwd");
			new DownloadAppointments().execute();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	void signOutFromGplus() {

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// Clearing the default account makes the next Google sign-in ask which account to use.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

}
