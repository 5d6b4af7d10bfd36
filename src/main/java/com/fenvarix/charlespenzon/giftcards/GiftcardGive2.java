/*
 * Collects a gift card order and starts its payment. The buy button runs readForm, which copies
 * every field into public static strings and validates them; StartPayment runs only if that
 * succeeds. StartPayment posts part of the order as JSON and opens the returned page, or a built
 * fallback URL, in Webviewpayment for a result. onActivityResult then reports a payment left
 * unfinished. The static fields outlive this activity and are read after payment, so readForm must
 * run before StartPayment, and each press of buy overwrites them.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Second step of buying a gift card: buyer, recipient, message, amount and delivery (e-mail on a
 * date, or mail to a shipping address). The form is kept in the static fields that Webviewpayment
 * posts once the payment is made; then the payment page opens in Webviewpayment.
 */
public class GiftcardGive2 extends Activity {

	/**
	 * Request code checked in onActivityResult, so only the payment screen's result can raise the
	 * alert.
	 */
	private static final int PAYMENT_REQUEST = 1;

	/**
	 * Static so the order stays readable after Webviewpayment takes over; readForm stores "" in
	 * the fields of the delivery method not chosen.
	 */
	public static String name = "", email = "", rName = "", rEmail = "", message = "", delivery_method = "",
			sendEmailDate = "", sFirstNameStr = "", sLastNameStr = "", sPhoneStr = "", sAddrStr = "", sCityStr = "",
			sStateStr = "", sZip = "", amount = "", selectedImage = "";

	EditText nameEt, emailEt, rNameEt, rEmailEt, messageEt, amountEt, sendDateEt, sFirstNameEt, sLastNameEt,
			sPhoneEt, sAddrEt, sCityEt, sStateEt, sZipEt;
	RadioGroup delivery;
	LinearLayout emailLayout, mailLayout;
	/**
	 * Starts at today and keeps the last picked date, so the picker reopens on it.
	 */
	Calendar sendDate = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_give2);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "GIVE A GIFTCARD");

		nameEt = (EditText) findViewById(R.id.your_name);
		emailEt = (EditText) findViewById(R.id.your_email);
		rNameEt = (EditText) findViewById(R.id.recipient_name);
		rEmailEt = (EditText) findViewById(R.id.recipient_email);
		messageEt = (EditText) findViewById(R.id.message);
		amountEt = (EditText) findViewById(R.id.amount);
		sendDateEt = (EditText) findViewById(R.id.send_date);
		sFirstNameEt = (EditText) findViewById(R.id.ship_first_name);
		sLastNameEt = (EditText) findViewById(R.id.ship_last_name);
		sPhoneEt = (EditText) findViewById(R.id.ship_phone);
		sAddrEt = (EditText) findViewById(R.id.ship_address);
		sCityEt = (EditText) findViewById(R.id.ship_city);
		sStateEt = (EditText) findViewById(R.id.ship_state);
		sZipEt = (EditText) findViewById(R.id.ship_zip);
		delivery = (RadioGroup) findViewById(R.id.delivery);
		emailLayout = (LinearLayout) findViewById(R.id.email_layout);
		mailLayout = (LinearLayout) findViewById(R.id.mail_layout);

		// A signed-in client is the buyer.
		nameEt.setText(Globals.loadPreferences(this, "reviewName"));
		emailEt.setText(Globals.loadPreferences(this, "reviewEmail"));
		// Shows today's date at once, so e-mail delivery passes the date check even if the picker
		// is never opened.
		sendDateEt.setText(formatDate(sendDate));

		delivery.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than delivery_mail, including -1 when the group is cleared, shows
				// the e-mail section.
				boolean byMail = checkedId == R.id.delivery_mail;
				emailLayout.setVisibility(byMail ? View.GONE : View.VISIBLE);
				mailLayout.setVisibility(byMail ? View.VISIBLE : View.GONE);
			}
		});

		sendDateEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(GiftcardGive2.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker and Calendar both count months from zero, so the values go in
						// unchanged; month 2 is March and prints as 03.
						sendDate.set(year, month, day);
						sendDateEt.setText(formatDate(sendDate));
					}
				}, sendDate.get(Calendar.YEAR), sendDate.get(Calendar.MONTH), sendDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		((Button) findViewById(R.id.buy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (readForm())
					new StartPayment().execute();
			}
		});
	}

	static String formatDate(Calendar c) {
		// Locale.US keeps the digits ASCII whatever the device locale; the output is yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	private static String text(EditText et) {
		// Trimmed, so a field holding only spaces counts as empty in readForm's length checks.
		return et.getText().toString().trim();
	}

	/** Copies the form into the static fields; false (after an alert) if something is missing. */
	private boolean readForm() {
		// Read once so the stored fields and the checks agree; any choice other than delivery_mail
		// counts as e-mail.
		boolean byMail = delivery.getCheckedRadioButtonId() == R.id.delivery_mail;
		name = text(nameEt);
		email = text(emailEt);
		rName = text(rNameEt);
		rEmail = text(rEmailEt);
		message = text(messageEt);
		amount = text(amountEt);
		delivery_method = byMail ? "mail" : "email";
		// Fields of the unused method are forced to "", so switching methods between presses
		// leaves no stale values.
		sendEmailDate = byMail ? "" : text(sendDateEt);
		sFirstNameStr = byMail ? text(sFirstNameEt) : "";
		sLastNameStr = byMail ? text(sLastNameEt) : "";
		sPhoneStr = byMail ? text(sPhoneEt) : "";
		sAddrStr = byMail ? text(sAddrEt) : "";
		sCityStr = byMail ? text(sCityEt) : "";
		sStateStr = byMail ? text(sStateEt) : "";
		sZip = byMail ? text(sZipEt) : "";
		// The stock design chosen in GiftcardGive1 (GiftcardImageList).
		selectedImage = GiftcardGive1.selectedImageName == null ? "" : GiftcardGive1.selectedImageName;

		double value = 0;
		// A blank or non-numeric amount becomes 0 and fails the value <= 0 check; "25.50" parses
		// to 25.5 and passes, while "abc" gives 0.
		try {
			value = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			value = 0;
		}
		String error = null;
		// Checks run in this order and only the first failure is shown. A mailed card may leave
		// the recipient e-mail empty, but one that is typed must be valid.
		if (name.length() == 0)
			error = "Please enter your name.";
		else if (!Globals.emailValidate(email))
			error = "Please enter a valid email address.";
		else if (rName.length() == 0)
			error = "Please enter the recipient's name.";
		else if (!byMail && !Globals.emailValidate(rEmail))
			error = "Please enter a valid email address for the recipient.";
		else if (byMail && rEmail.length() > 0 && !Globals.emailValidate(rEmail))
			error = "Please enter a valid email address for the recipient.";
		else if (value <= 0)
			error = "Please enter the amount.";
		else if (!byMail && sendEmailDate.length() == 0)
			error = "Please choose the date to send the gift card.";
		else if (byMail && (sFirstNameStr.length() == 0 || sLastNameStr.length() == 0 || sPhoneStr.length() == 0
				|| sAddrStr.length() == 0 || sCityStr.length() == 0 || sStateStr.length() == 0 || sZip.length() == 0))
			error = "Please enter the full shipping address.";
		if (error != null) {
			// The static fields are already overwritten at this point; a failure only stops
			// StartPayment from running.
			Utils.showIosAlert(this, "Gift Card", error);
			return false;
		}
		return true;
	}

	/**
	 * Asks the billing service for the payment page of this order (a JSON POST whose reply's "url"
	 * is the page) and opens it. A reply without "url" opens Globals.URL_GIFTCARD_PAYMENT itself,
	 * with the order in its query.
	 */
	class StartPayment extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GiftcardGive2.this);
			// Not cancelable, so the user cannot dismiss it and act again while the request is
			// running.
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject order = new JSONObject();
			try {
				order.put("salon_id", "" + Globals.SALON_ID_GC);
				// Sent as the trimmed text the user typed, not as the parsed number.
				order.put("amount", amount);
				order.put("email", email);
				order.put("customer_name", name);
				order.put("customer_email", email);
				order.put("receiver_name", rName);
				order.put("receiver_email", rEmail);
				order.put("message", message);
				order.put("delivery_method", delivery_method);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs off the UI thread; onPostExecute treats a null return as a connection failure.
			return new ServerMethod().newgiftcardPayment(Globals.URL_GIFTCARD_PAYMENT, order);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Guarded because dismiss can throw if the activity's window is gone when the
				// reply arrives.
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				Utils.showIosAlert(GiftcardGive2.this, "", "Error connecting to the server. Please try again later.");
				return;
			}
			String page = "";
			try {
				// A non-JSON reply, or one without "url", leaves page empty and falls through to
				// the built URL below.
				page = new JSONObject(result).optString("url", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (page.length() == 0) {
				// appendQueryParameter encodes each value, so the "@" in an e-mail is sent as %40.
				page = Uri.parse(Globals.URL_GIFTCARD_PAYMENT).buildUpon()
						.appendQueryParameter("amount", amount)
						.appendQueryParameter("salon_id", "" + Globals.SALON_ID_GC)
						.appendQueryParameter("email", email).build().toString();
			}
			Intent i = new Intent(GiftcardGive2.this, Webviewpayment.class);
			i.putExtra("url", page);
			i.putExtra("client_id", Globals.loadPreferences(GiftcardGive2.this, "client_id"));
			i.putExtra("client_name", name);
			// Started for a result so that onActivityResult can report a payment left with Back.
			startActivityForResult(i, PAYMENT_REQUEST);
		}
	}

	/**
	 * A paid order ends in Webviewpayment's "Thank you!" dialog, which reopens GiftcardGive1 over
	 * this screen, so no result comes back here. Webviewpayment returns RESULT_OK only when the user
	 * leaves the payment page with Back, i.e. before paying. (When it closes after its own alert it
	 * returns RESULT_CANCELED and the user has been told already.)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAYMENT_REQUEST && resultCode == RESULT_OK)
			Utils.showIosAlert(this, "Gift Card", "The payment was not completed, so no gift card was purchased.");
	}
}
