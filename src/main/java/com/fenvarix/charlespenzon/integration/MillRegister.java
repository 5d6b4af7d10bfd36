/*
 * Shows an account-creation form, prefills name, email and phone from saved preferences, and after
 * validation posts the form to a registration endpoint on a background task. onCreate wires the
 * views: a policy alert that closes the screen on Deny, a privacy-policy checkbox that gates the
 * register button, a link span that opens the policy URL, and a birthday field that opens a date
 * picker. The register click copies every field into the String fields, which DoRegister then
 * reads on a worker thread, so they must be set before execute(). On success DoRegister stores the
 * returned client id and contact details, finishes every activity in Globals.savedActivities and
 * routes on according to Globals.LOGIN_TYPE. One of those routes runs DownloadAppointments1 to
 * fetch past appointments.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.imagegallery.ImageAlbum;
import com.fenvarix.charlespenzon.giftcards.CheckGiftcardBalance;
import com.fenvarix.charlespenzon.giftcards.GiftcardGive1;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.products.GuestDetails;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds itself to Globals.savedActivities in onCreate, so a successful registration closes it
 * together with the other saved screens.
 */
public class MillRegister extends Activity {
    EditText firstName, lastName, email, mobile, password, confirm_password, birthday, home;
    Context ctx;
    /**
     * Snapshot of the form taken on each register click; DoRegister.doInBackground reads these
     * from a worker thread, so they hold the values from the most recent click.
     */
    String fnameStr, lnameStr, emailStr, mobileStr, passwordStr, genderStr, confirmStr, homeStr, birthdayStr;
    /**
     * Each holds "1" or "0" from getCheckBoxVal, the form in which the four contact preferences
     * are sent to the server.
     */
    String confirmCall, confirmEmail, confirmText, confirmSpecial;


    /**
     * Today's date, captured once in onCreate; showDialogNew passes year, month and day as the
     * picker's starting date, with month zero-based as Calendar returns it.
     */
    private Calendar cal;
    private int day;
    private int month;
    private int year;

    CheckBox callMe, textMe, emailMe, special, acceptPrivacyPolicyCheckBox;
    RadioGroup gender;
    Button regisetrBtn;
    TextView acceptPrivacyPolicyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mill_register);


        // Lets DoRegister finish this screen along with the other saved screens after a successful
        // sign-up.
        Globals.savedActivities.add(this);

        // The dialog text comes from the saved preference policy_alert_message; Agree does nothing
        // and leaves the form open, while Deny closes the screen.
        Globals.showAlertAndGoBackPublic(this, "Primary Account Info",
                Globals.loadPreferences(this, "policy_alert_message"), "Agree", "Deny", new CustomDialogButtonClicksListener() {
                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {
                        finish();
                    }
                }).show();

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Create Account");

        ctx = this;


        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);


        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);

        mobile = (EditText) findViewById(R.id.mobile);
        home = (EditText) findViewById(R.id.home);
        birthday = (EditText) findViewById(R.id.birthday);

        // reviewName is stored as first and last name joined by one space, both on the register
        // click and after a successful registration.
        String txt = Globals.loadPreferences(ctx, "reviewName");

        // Splitting on single spaces puts only the first two words into the fields; for example
        // "Ann Lee" gives Ann and Lee, while "Ann" sets the first name and then throws
        // ArrayIndexOutOfBoundsException, which is caught, leaving the last name empty.
        try {
            String[] ar = txt.split(" ");
            firstName.setText(ar[0]);
            lastName.setText(ar[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
        mobile.setText(Globals.loadPreferences(ctx, "reviewPhone"));

        gender = (RadioGroup) findViewById(R.id.gender);

        callMe = (CheckBox) findViewById(R.id.call_me);
        textMe = (CheckBox) findViewById(R.id.text_msg);
        emailMe = (CheckBox) findViewById(R.id.email_me);

        special = (CheckBox) findViewById(R.id.special);

        regisetrBtn = (Button) findViewById(R.id.register);

        acceptPrivacyPolicyCheckBox = (CheckBox) findViewById(R.id.acceptPrivacyPolicyCheckBox);

        acceptPrivacyPolicyTextView = (TextView) findViewById(R.id.acceptPrivacyPolicyTextView);

        LinearLayout privacyPolicyLyt = (LinearLayout) findViewById(R.id.privacyPolicyLyt);

        // Tapping anywhere on the row toggles the checkbox, and the change listener below then
        // enables or disables the register button.
        privacyPolicyLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptPrivacyPolicyCheckBox.isChecked()) {
                    acceptPrivacyPolicyCheckBox.setChecked(false);
                } else {
                    acceptPrivacyPolicyCheckBox.setChecked(true);
                }
            }
        });


        SpannableString ss = new SpannableString("I agree to Privacy Policy");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // An empty privacy_policy preference means no URL has been set, so a Coming soon
                // alert shows instead of a web view.
                if (!Globals.loadPreferences(MillRegister.this, "privacy_policy").equalsIgnoreCase("")) {
                    ImageAlbum.loadUrlInWebView(MillRegister.this, "Privacy Policy", Globals.loadPreferences(MillRegister.this, "privacy_policy"));
                    Globals.log(MillRegister.this, "  SHOP_URL :: " + Globals.loadPreferences(MillRegister.this, "privacy_policy"));
                } else {
                    Utils.showIosAlert(MillRegister.this, "", "Coming soon");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 11, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underlineSpan = new UnderlineSpan();

        ss.setSpan(underlineSpan, 11, ss.length(), 0);

        acceptPrivacyPolicyTextView.setText(ss);

        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight color hides the tint shown while the link is pressed.
        acceptPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        acceptPrivacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);

        // Matches the button to the checkbox's starting state from the layout, since the listener
        // below fires only on later changes.
        if (acceptPrivacyPolicyCheckBox.isChecked()) {
            regisetrBtn.setEnabled(true);
        } else {
            regisetrBtn.setEnabled(false);
        }

        acceptPrivacyPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    regisetrBtn.setEnabled(true);
                } else {
                    regisetrBtn.setEnabled(false);
                }
            }
        });


        regisetrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                fnameStr = getText(firstName);
                lnameStr = getText(lastName);
                emailStr = getText(email);
                mobileStr = getText(mobile);
                homeStr = getText(home);
                passwordStr = getText(password);

                confirmStr = getText(confirm_password);
                birthdayStr = getText(birthday);

                genderStr = "";
                // getCheckedRadioButtonId returns -1 when nothing is selected, leaving genderStr
                // empty, which fails the all-fields check.
                if (gender.getCheckedRadioButtonId() != -1) {
                    int selectedId = gender.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) findViewById(selectedId);
                    // The selected button's visible label becomes genderStr, so the male/female
                    // check below depends on the layout's texts.
                    genderStr = radioButton.getText().toString();
                }

                confirmCall = getCheckBoxVal(callMe);
                confirmEmail = getCheckBoxVal(emailMe);
                confirmText = getCheckBoxVal(textMe);
                confirmSpecial = getCheckBoxVal(special);

                // Entered name, email and phone are saved before any validation, so they prefill
                // the form next time even when the request is never sent or fails.
                Globals.savePreferences(ctx, "reviewEmail", emailStr);
                Globals.savePreferences(ctx, "reviewName", fnameStr + " " + lnameStr);
                Globals.savePreferences(ctx, "reviewPhone", mobileStr);

                // Home phone is the only text field not required here; email, phone and the
                // 8-character password must also be valid.
                if (fnameStr.length() != 0 && lnameStr.length() != 0 && Globals.emailValidate(emailStr)
                        && Globals.isValidMobile(mobileStr) && passwordStr.length() >= 8 &&
                        confirmStr.length() != 0 && birthdayStr.length() != 0
                        && genderStr.length() != 0
                        ) {
                    // Gender is accepted only when the chosen label reads male or female, ignoring
                    // case; any other label gets the gender alert.
                    if (genderStr != null && (genderStr.equalsIgnoreCase("male") || genderStr.equalsIgnoreCase("female"))) {
                        // Mismatched passwords are reported without any request; only a full form
                        // with matching passwords starts DoRegister.
                        if (!passwordStr.equals(confirmStr)) {
                            Utils.showIosAlert((Activity) ctx, "", "Passwords must match");
                        } else {
                            Log.d("VRV", "password length   " + passwordStr.length());
                            new DoRegister().execute();
                        }
                    } else {
                        Utils.showIosAlert((Activity) ctx, "", "Please select gender");
                    }


                } else {

                    // Reached when some required field is empty or invalid; the first matching
                    // condition picks the single alert shown. For example, valid names, email and phone, a
                    // 5-character password and an empty confirm field yield the 8-character
                    // message, while an empty confirm field or missing gender with everything else
                    // valid falls through to Please enter all fields.
                    if (fnameStr.length() == 0) {
                        Utils.showIosAlert((Activity) ctx, "", "Please enter first name");
                    } else if (lnameStr.length() == 0) {
                        Utils.showIosAlert((Activity) ctx, "", "Please enter last name");
                    } else if (emailStr.length() == 0 || !Globals.emailValidate(emailStr)) {
                        Utils.showIosAlert((Activity) ctx, "", "Please enter valid email address");
                    } else if (mobileStr.length() == 0 || !Globals.isValidMobile(mobileStr)) {
                        Utils.showIosAlert((Activity) ctx, "", "Please enter valid phone number");
                    } else if (passwordStr.length() == 0) {
                        Utils.showIosAlert((Activity) ctx, "", "Please enter password");
                    } else if (passwordStr.length() < 8) {
                        Utils.showIosAlert((Activity) ctx, "", "Your password should contain at least 8 characters");
                    } else if (birthdayStr.length() == 0) {
                        Utils.showIosAlert((Activity) ctx, "", "Please select birthday");
                    } else {
                        Utils.showIosAlert((Activity) ctx, "", "Please enter all fields");
                    }

                }
            }
        });

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNew();
            }
        });
    }

    /**
     * Encodes a checkbox as "1" when checked and "0" otherwise, the values sent for the four
     * contact-preference flags.
     */
    String getCheckBoxVal(CheckBox check) {
        if (check.isChecked()) {
            return "1";
        } else {
            return "0";
        }
    }

    String getText(EditText ed) {
        return ed.getText().toString().trim();
    }


    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {

            // Same MM/DD/YYYY formatting as the listener in showDialogNew: the zero-based month is
            // raised by one and single digits are zero-padded.
            String month = (selectedMonth + 1) + "";

            if (month.length() == 1) {
                month = "0" + month;
            }

            String day = selectedDay + "";
            if (day.length() == 1) {
                day = "0" + day;
            }
            birthday.setText(month + "/" + day + "/" + selectedYear);
        }
    };

    /**
     * Sends the snapshot fields to the registration endpoint and acts on the JSON reply; a new
     * instance is needed per click, since an AsyncTask can execute only once.
     */
    class DoRegister extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on ctx, the activity, and dismissed first thing in onPostExecute, before the
            // reply is parsed.
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();

        }

        @Override
        protected String doInBackground(Void... p) {


            // The path ends with SpaHome.PARTICULAR_SALON_ID; all form values plus the four 1/0
            // flags go to ServerMethod.doMillRegister, whose returned string is parsed as JSON in
            // onPostExecute.
            String url = Globals.BASE_URL + "online_booking_api/salonbizuserregister/" + SpaHome.PARTICULAR_SALON_ID;
            String register = ServerMethod.doMillRegister(url, fnameStr, lnameStr, genderStr, mobileStr, homeStr, emailStr, birthdayStr,
                    passwordStr, confirmEmail, confirmText, confirmSpecial, confirmCall);

            Log.v("register", "response!!!!!!!!!!!!!!!!!!!!!!! : " + register);


            return register;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            Log.d("VRV", "reg res   " + result);
            try {
                // A reply that is not JSON, or lacks an integer status, throws JSONException and
                // ends in the generic retry alert at the bottom.
                JSONObject json = new JSONObject(result);

                int status = json.getInt("status");

                // Status 1 is success, status 2 carries a server message in msg that is shown as
                // is, and any other value gets a generic retry alert.
                if (status == 1) {

                    try {
                        // Finishing every saved activity, this screen included, closes the sign-up
                        // flow; each route below repeats the loop, and exceptions from it are only
                        // printed.
                        for (Activity act : Globals.savedActivities) {
                            act.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the reply text contains slc_id anywhere, the clientid value is also
                    // stored under slc_id, the key DownloadAppointments1 reads to fetch past
                    // appointments.
                    if (json.toString().contains("slc_id")) {
                        Globals.savePreferences(ctx, "slc_id", json.getString("clientid"));
                    }

                    // getString throws if clientid is absent, which skips routing and shows the
                    // retry alert, after the saved activities have already been finished.
                    Globals.savePreferences(ctx, "client_id", json.getString("clientid"));

                    // Contact details are refreshed from the reply; if any of the four keys is
                    // missing, the exception is swallowed and the remaining saves in this block
                    // are skipped.
                    try {
                        Globals.savePreferences(ctx, "reviewName", json.getString("firstName")
                                + " " + json.getString("lastName"));
                        Globals.savePreferences(ctx, "reviewEmail", json.getString("email"));
                        Globals.savePreferences(ctx, "reviewPhone", json.getString("mobile"));
                    } catch (Exception e) {
                    }
                    // LOGIN_TYPE picks the next screen: 1 NewAccount, 2 ReferMain2, 3 BookOnline,
                    // 4 and 5 GuestDetails, 8 nothing further, 6 a gift card menu, and any other
                    // value an appointment-history menu.
                    if (Globals.LOGIN_TYPE == 1) {
                        try {
                            for (Activity act : Globals.savedActivities) {
                                act.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MillRegister.this, NewAccount.class);
                        startActivity(i);
                    } else if (Globals.LOGIN_TYPE == 2) {
                        try {
                            for (Activity act : Globals.savedActivities) {
                                act.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MillRegister.this, ReferMain2.class);
                        startActivity(i);
                    } else if (Globals.LOGIN_TYPE == 3) {
                        try {
                            for (Activity act : Globals.savedActivities) {
                                act.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MillRegister.this, BookOnline.class);
                        startActivity(i);

                    } else if (Globals.LOGIN_TYPE == 4) {
                        try {
                            for (Activity act : Globals.savedActivities) {
                                act.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MillRegister.this, GuestDetails.class);
                        startActivity(i);
                    } else if (Globals.LOGIN_TYPE == 5) {
                        try {
                            for (Activity act : Globals.savedActivities) {
                                act.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(MillRegister.this, GuestDetails.class);
                        startActivity(i);
                    } else if (Globals.LOGIN_TYPE == 8) {
                        try {
                            for (Activity act : Globals.savedActivities) {
                                act.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Globals.LOGIN_TYPE == 6) {

                        // The menu opens after the saved activities were finished; each choice
                        // finishes them again, then opens the purchase or balance screen, or
                        // nothing for Cancel.
                        final CharSequence[] items = {"Purchase Gift Card", "Gift Card Balance", "Cancel"};

                        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Gift Cards");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        try {
                                            for (Activity act : Globals.savedActivities) {
                                                act.finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        builder.create().cancel();

                                        startActivity(new Intent(ctx, GiftcardGive1.class));
                                        break;
                                    case 1:
                                        try {
                                            for (Activity act : Globals.savedActivities) {
                                                act.finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        builder.create().cancel();

                                        Intent js = new Intent(ctx, CheckGiftcardBalance.class);
                                        startActivity(js);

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
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {


                        // Confirmed Appointments opens MillList directly; Past Appointments first
                        // fetches data through DownloadAppointments1, which opens MillList only
                        // when appointments come back.
                        final CharSequence[] items = {"Confirmed Appointments", "Past Appointments", "Cancel"};

                        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("View History");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        builder.create().cancel();

                                        try {
                                            for (Activity act : Globals.savedActivities) {
                                                act.finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Intent js = new Intent(MillRegister.this, MillList.class);
                                        startActivity(js);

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
                        AlertDialog alertDiifalog = builder.create();
                        alertDiifalog.show();


                    }
                } else if (status == 2) {
                    Utils.showIosAlert((Activity) ctx, "", json.getString("msg"));
                } else {
                    Utils.showIosAlert((Activity) ctx, "", "Please try again later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlert((Activity) ctx, "", "Please try again later");
            }
        }
    }

    /**
     * Opens a spinner-only date picker for the birthday field, starting from the date captured in
     * onCreate, and writes the choice as MM/DD/YYYY.
     */
    private void showDialogNew() {
        DatePickerDialog dialog = new DatePickerDialog(this,
                R.style.CustomDatePickerDialog, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                  int selectedDay) {
                // For example, selectedMonth 2, selectedDay 5 and year 1990 give "3" padded to
                // "03" and "5" to "05", so the field reads 03/05/1990.
                String month = (selectedMonth + 1) + "";
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = selectedDay + "";
                if (day.length() == 1) {
                    day = "0" + day;
                }
                birthday.setText(month + "/" + day + "/" + selectedYear);
            }
        }, year, month, day);
        // Hides the calendar grid so only the spinners are shown.
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.setTitle("Please select date");
        // Back presses and outside taps do not close it; the user leaves through the dialog's
        // buttons.
        dialog.setCancelable(false);
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        // The later setMaxDate call is the one in effect, so the latest selectable birthday is the
        // current date with its year reduced by 18.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 18);
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();

        // Blocking descendant focus keeps the spinners' text fields from taking keyboard input, so
        // values change only by scrolling.
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Fetches past appointments for the saved slc_id and hands them to MillList through its static
     * pastJsonString field.
     */
    public class DownloadAppointments1 extends AsyncTask<Void, Integer, String> {

        String txt;

        ProgressDialog pd;

        @Override
        protected String doInBackground(Void... p) {
            // Uses the slc_id stored by DoRegister when the registration reply contained that key.
            String s = new ServerMethod().getSlcAppts(Globals.URL_PAST_APPTS, Globals.loadPreferences(ctx, "slc_id"));
            return s;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.cancel();

            // An empty string is treated as a failed connection; a non-empty reply without the
            // word status is ignored with no message.
            if (result.equals("")) {
                Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
            } else {

                if (result.contains("status")) {
                    try {
                        JSONObject job = new JSONObject(result);
                        // Here status is read as a boolean, unlike the integer status in
                        // DoRegister; JSON errors are only printed, with no alert.
                        if (job.getBoolean("status")) {


                            JSONArray arr = job.getJSONArray("appointments");
                            if (arr.length() == 0) {
                                Utils.showIosAlert((Activity) ctx, "", job.getString("message"));
                            } else {
                                // The array goes to the next screen as a string in a static field,
                                // not as an intent extra, and the intent carries is_past set to
                                // true.
                                MillList.pastJsonString = arr.toString();
                                Intent i = new Intent(MillRegister.this, MillList.class);
                                i.putExtra("is_past", true);
                                startActivity(i);
                            }


                        } else {
                            Utils.showIosAlert((Activity) ctx, "", job.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created here and cancelled in onPostExecute; it cannot be dismissed, so the user
            // waits for the reply.
            pd = new ProgressDialog(MillRegister.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();
        }
    }
}
