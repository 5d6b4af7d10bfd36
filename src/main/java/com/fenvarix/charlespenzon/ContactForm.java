/*
 * Collects a suggestion through five text fields and sends it to the server in the background. The
 * send button's listener copies each field into the matching String field. It checks that none is
 * empty and that the email passes Globals.emailValidate, and only then starts SendSuggestion. The
 * task reads those copied Strings off the UI thread, so they must be set before execute is called.
 * A progress dialog stays up while the request runs.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

public class ContactForm extends Activity{
	
	/**
	 * Input views bound in onCreate; on every tap of send their text is copied into the String
	 * fields below.
	 */
	EditText name, email, phone, subject, message;
	Button send;
	/**
	 * Copies read by SendSuggestion.doInBackground; each tap of send overwrites them before a new
	 * task starts.
	 */
	String nameStr, emailStr, phoneStr, subjectStr, messageStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_form);
		// Hiding the keyboard is best effort: getCurrentFocus can return null right after
		// setContentView, and the catch keeps onCreate running.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((Header) findViewById(R.id.header)).setActivityAndTitle(
				this, "Suggestions");
		
		
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		subject = (EditText) findViewById(R.id.subject);
		message = (EditText) findViewById(R.id.message);
		
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				nameStr = name.getText().toString();
				emailStr = email.getText().toString();
				phoneStr = phone.getText().toString();
				subjectStr = subject.getText().toString();
				messageStr = message.getText().toString();
				
				// The text is not trimmed, so a field holding only spaces counts as filled.
				if(nameStr.length()>0 && 
						emailStr.length()>0 && 
						phoneStr.length()>0 && 
						subjectStr.length()>0 &&
						messageStr.length()>0){
						if(Globals.emailValidate(emailStr)){
							new SendSuggestion().execute();
						}else{
							Toast.makeText(ContactForm.this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
						}
				}else{
					Toast.makeText(ContactForm.this, "Please enter all details", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	// To post data to server
		class SendSuggestion extends AsyncTask<Void, String, String> {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(ContactForm.this);
				pd.setMessage("Sending..");
				pd.show();
			}

			@Override
			protected String doInBackground(Void... param) {
				// Runs off the UI thread, passing the URL from Globals and the five copied values
				// in this order.
				return ServerMethod.contactForm(Globals.CONTACT_FORM, nameStr, emailStr, phoneStr, subjectStr, messageStr);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				// An empty result is a failed request: the form stays open with its input.
				if (result.length() == 0) {
					Utils.showIosAlert(ContactForm.this, "", "Cannot connect to the server. Please try again later.");
					return;
				}
				// Any non-empty reply counts as success, whatever its content.
				Utils.showIosAlertAndGoBack(
						ContactForm.this,
						"Thank you!",
						"Your message has been sent successfully.");
			}
		}

}
