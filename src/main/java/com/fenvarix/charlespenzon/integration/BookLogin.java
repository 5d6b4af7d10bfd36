/*
 * Signs a customer in by email and password or with a Google account, and after a successful login
 * sends them to the screen chosen by Globals.LOGIN_TYPE. The fields type, emailStr, passwordStr
 * and google_email are set on the UI thread and then read by DownloadAppointments in the
 * background, so they must be assigned before that task is executed. On success the task stores
 * the customer's details in preferences, finishes every activity in Globals.savedActivities and
 * starts the next screen or shows a choice dialog. It then starts Loyalty, which registers the
 * same details with the loyalty service. The Google path runs from a button click through a
 * resolution intent and onActivityResult to onConnected, which reads the account email and repeats
 * the login.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.giftcards.CheckGiftcardBalance;
import com.fenvarix.charlespenzon.giftcards.GiftcardGive1;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.imagegallery.ImageLoader;
import com.fenvarix.charlespenzon.products.GuestDetails;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen activity that also receives the Google API client callbacks and clicks on the email
 * and Google sign-in views.
 */
public class BookLogin extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnClickListener {

    RelativeLayout registerLayout;
    EditText emailEt, passwordEt;
    ImageLoader imageLoader;
    Context ctx;
    ImageView logo;
    TextView newUser, forgotPwd;
    /**
     * Kept as a field, but the tasks below are started as new instances and are not stored here.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Filled from the Google account name once the client connects; empty until then, which is how
     * onClick decides whether a sign-in is still needed.
     */
    String google_email = "";
    /**
     * Sent to IrisLogin along with the other credentials; nothing in this class assigns it, so it
     * stays empty.
     */
    String facebookId = "";
    String twitter_name = "";
    String gmail = "";
    /**
     * Credentials for the next DownloadAppointments run, taken from the text fields or from saved
     * preferences depending on which control started the login.
     */
    String emailStr = "", passwordStr = "";
    boolean isLogin = true;
    /**
     * Login method sent to IrisLogin: 1 for email and password, 3 for Google.
     * getProfileInformation only logs in automatically when this is 3.
     */
    int type = 1;

    /* Google+ integration*/
    private static final int SOCIAL_CONST = 12345;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a Google resolution intent is on screen, so onConnectionFailed does not replace
     * the stored result during that time.
     */
    private boolean mIntentInProgress;
    /**
     * Last resolvable connection failure; resolveSignInError starts its resolution. It stays null
     * until onConnectionFailed stores a result.
     */
    private ConnectionResult mConnectionResult;
    private static final int RC_SIGN_IN = 0;
    boolean mSignInClicked;

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Bundle key under which onCreate looks for the name of a PendingAction when the activity is
     * recreated.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.fenvarix.charlespenzon.integration:PendingAction";

    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Reads the whole stream as text, one line at a time, and adds "\n" after each line, so
     * "a\r\nb" comes back as "a\nb\n". An IOException stops the reading and the text read so far
     * is returned. The stream is closed either way.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the shared list that a successful login walks through to
        // finish every screen, so this one is finished too.
        Globals.savedActivities.add(this);
        if (savedInstanceState != null) {
            // Restores the pending action by its enum name. An unknown name throws
            // IllegalArgumentException, which is printed, and the value stays NONE.
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            try {
                if (name != null) pendingAction = PendingAction.valueOf(name);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.book_login);
        ctx = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((Header)findViewById(R.id.header)).setActivityAndTitle(this,"Login");
        registerLayout = (RelativeLayout) findViewById(R.id.register);
        forgotPwd = (TextView) findViewById(R.id.forgot_text);
        newUser = (TextView) findViewById(R.id.newuser_text);
        logo = (ImageView) findViewById(R.id.logo);
        // Prefills the form with the credentials that the last successful login stored under these
        // keys.
        emailStr = Globals.loadPreferences(ctx, "reviewEmail");
        passwordStr = Globals.loadPreferences(ctx, "integrationPwd");
        emailEt = (EditText) findViewById(R.id.emailEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        emailEt.setText(emailStr);
        passwordEt.setText(passwordStr);

        newUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BookLogin.this, MillRegister.class);
                startActivity(intent);

            }
        });
        // The register layout acts as the login button. It always uses type 1 and checks the email
        // before the password, so an empty or badly formed email is reported first.
        registerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                type = 1;
                emailStr = emailEt.getText().toString().trim();
                passwordStr = passwordEt.getText().toString().trim();
                // Treats an empty string as invalid before Globals.emailValidate is called.
                if (emailStr.length() == 0 || !Globals.emailValidate(emailStr)) {
                    Utils.showIosAlert((Activity) ctx, "", "Please enter valid email address");
                } else if (passwordStr.length() == 0) {
                    Utils.showIosAlert((Activity) ctx, "", "Please enter password");
                } else {
                    new DownloadAppointments().execute();
                }
            }
        });

        forgotPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                passwordDialog();
            }
        });

        // The client asks for the Plus login scope and connects right away. If the connection
        // fails, onConnectionFailed stores the result so that a later Google click can start its
        // resolution. Any exception thrown while building the client is printed, and
        // mGoogleApiClient stays null.
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Plus.API, null)
                    .addScope(Plus.SCOPE_PLUS_LOGIN).build();
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the forgot-password dialog, prefilled with the saved email or, if none is saved, with
     * whatever is typed in the email field. Only a valid address starts the getForgotPwd request.
     * An invalid one shows a toast, and the dialog's own behavior decides whether it stays open.
     */
    private void passwordDialog() {
        String email = Globals.loadPreferences(ctx, "reviewEmail");
        if (email.length() == 0) {
            email = emailEt.getText().toString();
        }

        CustomDialog customDialog = new CustomDialog(ctx).title("Forgot Password")
                .message("Please enter your email address").input("Email")
                .positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
                    @Override
                    public void positiveButtonClick(CustomDialog dialog) {
                        String userEmail = dialog.getInputFieldText().trim();
                        if (userEmail.length() > 0 && Globals.emailValidate(userEmail)) {
                            new getForgotPwd(userEmail).execute();
                        } else {
                            Toast.makeText(ctx, "Please enter valid email address",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).negativeButton("Cancel", new CustomDialog.OnNegativeButtonClick() {
                    @Override
                    public void negativeButtonClick(CustomDialog dialog) {

                    }
                });
        customDialog.getInput().setText(email);
        customDialog.show();
    }

    /**
     * Opens the registration screen. It is used by the Google path when isLogin is false and by
     * the Register button after a failed login.
     */
    void registration() {
        Intent intent = new Intent(BookLogin.this, MillRegister.class);
        startActivity(intent);
    }

    /**
     * Posts the email to the forgot-password endpoint in the background and shows the server's
     * "msg" text in an alert.
     */
    class getForgotPwd extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String user_mail;

        public getForgotPwd(String user_mail) {
            this.user_mail = user_mail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(BookLogin.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = ServerMethod.getPassword(ctx,
                    Globals.BASE_URL + "online_booking_api/salonbizuserforgetpass",
                    user_mail);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is cancelled before parsing, so it is closed even if the
            // response is bad.
            pd.cancel();
            try {
                JSONObject jobj = new JSONObject(result);
                String msg = jobj.getString("msg");
                Utils.showIosAlert((Activity) ctx, Globals.SALON_NAME, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Utils.showIosAlert((Activity) ctx, Globals.SALON_NAME, "Server error, Please try again later!!!!!!");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Email login from saved credentials: both values must be non-empty to log in
            // directly. Otherwise the separate Login screen is opened so they can be entered.
            case R.id.email:
                type = 1;
                emailStr = Globals.loadPreferences(ctx, "reviewEmail");
                passwordStr = Globals.loadPreferences(ctx, "integrationPwd");
                if (emailStr.length() > 0 && passwordStr.length() > 0) {
                    new DownloadAppointments().execute();
                } else {
                    startActivity(new Intent(this, Login.class));
                }
                break;
            // Google login: if an account email is already known, it logs in (or registers) at
            // once. Otherwise it starts sign-in, and getProfileInformation finishes the login
            // after the client connects, because type is now 3.
            case R.id.google:
                type = 3;
                mSignInClicked = true;
                if (google_email.length() > 0) {
                    if (isLogin) {
                        new DownloadAppointments().execute();
                    } else {
                        registration();
                    }
                } else {
                    initGooglePlus();
                }
                break;
        }
    }

    void initGooglePlus() {
        signInWithGplus();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }

        if (!mIntentInProgress) {
            mConnectionResult = result;
        }
    }

    /**
     * Runs after each successful connection. It takes the account name as google_email and logs in
     * only when the Google button set type to 3, so a plain connect in onCreate only records the
     * email. Any exception from the Plus APIs is printed and nothing else happens.
     */
    private void getProfileInformation() {
        try {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if (currentPerson != null) {
                google_email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                mSignInClicked = false;
                if (type == 3) {
                    if (isLogin) {
                        new DownloadAppointments().execute();
                    } else {
                        registration();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        mGoogleApiClient.connect();
    }

    /**
     * Only tries to resolve when the client is missing or not connected. A connected client with
     * no email yet does nothing here.
     */
    private void signInWithGplus() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            resolveSignInError();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnects when the activity stops. The Google login then depends on
        // onConnectionSuspended or onActivityResult to connect again.
        if (mGoogleApiClient != null)
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
    }

    /**
     * Starts the stored resolution with RC_SIGN_IN. If sending the intent fails, the flag is
     * cleared and the client reconnects, which may yield a new failure result. When no failure has
     * been recorded, mConnectionResult is null and the outer catch prints the exception.
     */
    private void resolveSignInError() {
        try {
            if (mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Returning from the Google resolution clears the in-progress flag and reconnects unless a
        // connect is already running. onConnected then continues the login.
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else if (requestCode == SOCIAL_CONST && responseCode == RESULT_OK) {
            new DownloadAppointments().execute();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Clears the default account before disconnecting, so the next sign-in asks the user to pick
     * an account again.
     */
    void signOutFromGplus() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Sends the current type and credentials to ServerMethod.IrisLogin and handles the reply on
     * the UI thread.
     */
    public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String txt;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(BookLogin.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            ServerMethod s = new ServerMethod();
            String res = s.IrisLogin(type, emailStr, passwordStr, facebookId, google_email,
                    twitter_name);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            Log.d("VRV", "result       " + result);
            // An empty reply is treated as a connection failure. A reply that does not contain
            // "success" at all is ignored silently.
            if (result.equals("")) {
                Utils.showIosAlert((Activity) ctx, "",
                        "Cannot connect to the server. Please try again later.");
            } else if (result.contains("success")) {
                Log.v("srinu", "mill list response : " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a true "success" flag counts as a login. A false one opens the register
                    // prompt below.
                    if (obj.getBoolean("success")) {
                        // Stores the typed credentials so the form and the email button can reuse
                        // them. reviewEmail is then overwritten with the email the server returns.
                        Globals.savePreferences(ctx, "reviewEmail", emailStr);
                        Globals.savePreferences(ctx, "integrationPwd", passwordStr);
                        JSONObject dataobj = obj.getJSONObject("data");
                        JSONObject custobj = dataobj.getJSONObject("customer");
                        // The customer id is kept in ConfirmAppts and saved under both "slc_id"
                        // and "client_id". DownloadAppointments1 later reads "slc_id" to fetch
                        // past appointments.
                        ConfirmAppts.client_slcid = custobj.getString("id");
                        Globals.savePreferences(ctx, "slc_id", custobj.getString("id"));
                        Globals.savePreferences(ctx, "client_id", custobj.getString("id"));
                        Globals.savePreferences(ctx, "reviewName", custobj.getString("firstName")
                                + " " + custobj.getString("lastName"));
                        Globals.savePreferences(ctx, "reviewEmail", custobj.getString("email"));
                        Globals.savePreferences(ctx, "reviewPhone", custobj.getString("mobile"));
                        // isMillorBiz becomes true for "mill" or "biz" in any letter case and
                        // false for other values. If "appt_type" is missing, getString throws and
                        // the catch sets it to true.
                        try {
                            String apptType = obj.getString("appt_type");
                            ConfirmAppts.isMillorBiz = apptType.equalsIgnoreCase("mill") || apptType.equalsIgnoreCase("biz");
                        } catch (Exception e) {
                            ConfirmAppts.isMillorBiz = true;
                        }

                        // LOGIN_TYPE picks where to go. 1 opens NewAccount, 2 opens ReferMain2, 3
                        // opens BookOnline, 4 and 5 open GuestDetails, and 8 only finishes the
                        // saved screens. 6 offers gift card choices, and any other value offers
                        // appointment history. Each branch that leaves this screen first finishes
                        // every saved activity, including this one, and then starts the new one.
                        if (Globals.LOGIN_TYPE == 1) {
                            try {
                                for (Activity act : Globals.savedActivities) {
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent i = new Intent(BookLogin.this, NewAccount.class);
                            startActivity(i);
                        } else if (Globals.LOGIN_TYPE == 2) {
                            try {
                                for (Activity act : Globals.savedActivities) {
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent i = new Intent(BookLogin.this, ReferMain2.class);
                            startActivity(i);
                        } else if (Globals.LOGIN_TYPE == 3) {
                            try {
                                for (Activity act : Globals.savedActivities) {
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent gotocheckout = new Intent(BookLogin.this, BookOnline.class);
                            startActivity(gotocheckout);
                        } else if (Globals.LOGIN_TYPE == 4) {
                            try {
                                for (Activity act : Globals.savedActivities) {
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent gotocheckout = new Intent(BookLogin.this, GuestDetails.class);
                            startActivity(gotocheckout);
                        } else if (Globals.LOGIN_TYPE == 5) {
                            try {
                                for (Activity act : Globals.savedActivities) {
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent gotoshoppingcart = new Intent(BookLogin.this, GuestDetails.class);
                            startActivity(gotoshoppingcart);
                        } else if (Globals.LOGIN_TYPE == 8) {
                            try {
                                for (Activity act : Globals.savedActivities) {
                                    act.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (Globals.LOGIN_TYPE == 6) {
                            // Gift card choice: Purchase opens GiftcardGive1 and Balance opens
                            // CheckGiftcardBalance. Each choice, Cancel included, first finishes
                            // the saved activities.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle("Gift Cards");
                            final CharSequence[] cs = {"Purchase Gift Card", "Gift Card Balance", "Cancel"};
                            builder.setItems(cs, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int which) {
                                    switch (which) {
                                        case 0:
                                            builder.create().cancel();
                                            try {
                                                for (Activity act : Globals.savedActivities) {
                                                    act.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Intent intent = new Intent(ctx, GiftcardGive1.class);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            builder.create().cancel();
                                            try {
                                                for (Activity act : Globals.savedActivities) {
                                                    act.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Intent intent2 = new Intent(ctx, CheckGiftcardBalance.class);
                                            startActivity(intent2);
                                            break;
                                        case 2:
                                            try {
                                                for (Activity act : Globals.savedActivities) {
                                                    act.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            builder.create().cancel();
                                            break;
                                    }
                                }
                            });
                            builder.create().show();
                        } else {

                            // History choice: Confirmed opens MillList directly, while Past runs
                            // DownloadAppointments1 to fetch past appointments first. Each choice,
                            // Cancel included, first finishes the saved activities.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setTitle("View History");
                            final CharSequence[] item = {"Confirmed Appointments",
                                    "Past Appointments", "Cancel"};
                            builder.setItems(item, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int which) {
                                    switch (which) {
                                        case 0:

                                            builder.create().cancel();
                                            try {
                                                for (Activity act : Globals.savedActivities) {
                                                    act.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Intent intent = new Intent(BookLogin.this, MillList.class);
                                            startActivity(intent);
                                            break;

                                        case 1:

                                            builder.create().cancel();
                                            try {
                                                for (Activity act : Globals.savedActivities) {
                                                    act.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            new DownloadAppointments1().execute();
                                            break;

                                        case 2:
                                            builder.create().cancel();
                                            try {
                                                for (Activity act : Globals.savedActivities) {
                                                    act.finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                    }
                                }
                            });

                            builder.create().show();
                        }

                        // Runs after routing, so loyalty registration reads the name, email and
                        // phone that were just saved to preferences.
                        new Loyalty().execute();
                    } else {
                        // Shown when the server answers with a false success flag. It is not
                        // cancelable, so the user must choose Register or Cancel.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(BookLogin.this);
                        builder2.setMessage("We are unable to find your credentials, please register")
                                .setCancelable(false).setPositiveButton("Register", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                registration();

                            }
                        });
                        builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog a = builder2.create();
                        a.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the logged-in customer with the loyalty service and keeps the returned user id in
     * its own "loyalty" preferences file.
     */
    class Loyalty extends AsyncTask<Void, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // Posts the salon id, the saved name, email, phone and zip, and Globals.RegistrationId
            // as a UTF-8 form. It returns the raw body, or null if any exception or error occurs.
            // The connection manager is shut down in every case.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Globals.LOYALTY_REGISTER);
            Log.d("VRV", "Globals.LOYALTY_REGISTER                " + Globals.LOYALTY_REGISTER);
            String a = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("salon_id", "" + Globals.SALON_ID_GC));
                nameValuePairs.add(new BasicNameValuePair("user_name", Globals.loadPreferences(ctx,
                        "reviewName")));
                nameValuePairs.add(new BasicNameValuePair("user_email", Globals.loadPreferences(
                        ctx, "reviewEmail")));
                nameValuePairs.add(new BasicNameValuePair("user_phone", Globals.loadPreferences(
                        ctx, "reviewPhone")));
                nameValuePairs.add(new BasicNameValuePair("user_zip", Globals.loadPreferences(ctx,
                        "reviewZip")));
                nameValuePairs.add(new BasicNameValuePair("user_mac", Globals.RegistrationId));
                Log.d("VRV", "usermac            " + Globals.RegistrationId);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response1 = httpclient.execute(httppost);
                HttpEntity entity1 = response1.getEntity();
                a = generateString(entity1.getContent());
                Log.d("VRV", "Server response  " + a);

            } catch (final Exception e) {
                e.printStackTrace();
            } catch (final Error e) {
                Log.e("VRV", "ROME parse error2: " + e.toString());
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return a;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("VASANTHI", "result                " + result);
            try {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                // The id is stored only when "status" reads as the string "true". Any other status
                // leaves the saved id unchanged.
                if (status.equals("true")) {
                    String userId = jobj.getString("user_id");
                    SharedPreferences aSharedPreferences = getSharedPreferences("loyalty",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor aSharedPreferencesEdit = aSharedPreferences.edit();
                    aSharedPreferencesEdit.putString("user_id", userId);
                    aSharedPreferencesEdit.commit();

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Fetches past appointments for the saved slc_id and opens MillList in past mode when there
     * are any.
     */
    public class DownloadAppointments1 extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String txt;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Guarded because the progress dialog belongs to an activity that the history
                // dialog may already have finished.
                pd.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty reply is reported as a connection failure. A reply without "status" is
            // ignored.
            if (result.equals("")) {
                Utils.showIosAlert((Activity) ctx, "",
                        "Cannot connect to the server. Please try again later.");
            } else if (result.contains("status")) {
                try {

                    JSONObject jobj = new JSONObject(result);
                    boolean status = jobj.getBoolean("status");
                    if (status) {
                        JSONArray JAAppointments = jobj.getJSONArray("appointments");
                        // A true status with no appointments still shows the server's message
                        // instead of opening an empty list.
                        if (JAAppointments.length() == 0) {
                            Utils.showIosAlert((Activity) ctx, "", jobj.getString("message"));
                        } else {
                            // The list is handed to MillList through a static string, not the
                            // intent. The "is_past" extra tells it to read that string.
                            MillList.pastJsonString = JAAppointments.toString();
                            Intent intent = new Intent(BookLogin.this, MillList.class);
                            intent.putExtra("is_past", true);
                            startActivity(intent);

                        }
                    } else {
                        Utils.showIosAlert((Activity) ctx, "", jobj.getString("message"));
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(BookLogin.this);
            pd.setMessage("Loading..");
            // Cannot be dismissed by the user, so it stays up until onPostExecute cancels it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            ServerMethod s = new ServerMethod();
            // Uses the "slc_id" saved by the last successful DownloadAppointments run, so a login
            // must have finished before this task starts.
            String res = s.getSlcAppts(Globals.URL_PAST_APPTS, Globals.loadPreferences(ctx,
                    "slc_id"));

            return res;
        }
    }
}
