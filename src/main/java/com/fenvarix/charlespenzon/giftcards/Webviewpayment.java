/*
 * Runs the gift card payment page in a WebView and records the purchase once payment succeeds. The
 * page URL comes from the url intent extra. MyWebViewClient loads other navigations itself; on the
 * success redirect it stores the orderId in lorderid and starts GetOrders. GetOrders fetches that
 * order, stores the first gift card's serial number in the static serialNumber, then starts
 * SendToServer. SendToServer posts the buyer, receiver, shipping and amount fields held in
 * GiftcardGive2 to the add-gift-card endpoint. On a true status it shows the certificate code, and
 * its OK button reopens GiftcardGive1 and finishes every activity in Globals.savedActivities.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Webviewpayment extends Activity {
	WebView wv;
	String title;
	ProgressDialog pd;
    Button agreeBtn,dontAgreeBtn;
    boolean showToastOneTime = true;
    String lorderid;
	private FirebaseAnalytics firebaseAnalytics;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webviewload);
    	Header h = (Header) findViewById(R.id.header);
        h.setActivityAndTitle(Webviewpayment.this, "GiftCard Payment");

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "GiftCard Payment", "GiftCard Payment");

		// Registered so that the success dialog's OK handler can finish this screen along with the
		// other saved activities.
		Globals.savedActivities.add(Webviewpayment.this);
        wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setJavaScriptEnabled( true );
		wv.getSettings().setBuiltInZoomControls(true);

		// Enable the DOM Storage API
		WebSettings settings = wv.getSettings();
		settings.setDomStorageEnabled(true);
		wv.setWebViewClient(new MyWebViewClient());
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();			
	    wv.setWebChromeClient(new WebChromeClient() {
			    public void onProgressChanged(WebView view, int progress) {
			    	// The loading dialog opened above closes the first time the page reports full
			    	// progress.
			    	if (progress == 100) {
	               	   pd.dismiss(); 
			    	}
			    }
		    });
	    
		    title="Payment";
		    
      	    Globals.log("SKP","url!!!!!!!!!!!!!!!   "+getIntent().getStringExtra("url"));
		    wv.loadUrl(getIntent().getStringExtra("url"));

		dontAgreeBtn=(Button)findViewById(R.id.donotagree);
		
		agreeBtn = (Button)findViewById(R.id.agree);
		
		// title is set to Payment just above, so this test is false. The agree and don't-agree
		// buttons keep their layout visibility and get no click listeners.
		if(title.equals("Content guidelines"))
		{
			dontAgreeBtn.setVisibility(View.VISIBLE);
			agreeBtn.setVisibility(View.VISIBLE);
		
		    dontAgreeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                    intent.putExtra("result","dontagree");
                    
                    // Each button returns RESULT_OK with a result extra of agree or dontagree,
                    // then closes.
                    setResult(RESULT_OK,intent);
                    finish();
				}
			});
		    
		    agreeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                    intent.putExtra("result","agree");
                    
                    setResult(RESULT_OK,intent);
                    finish();
				}
			});
		}
		
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView web, String url) {			
			Globals.log("SKP","shouldOverrideUrlLoading :: web   "+web.getUrl());
			Globals.log("SKP","shouldOverrideUrlLoading :: url!!!!!!!!!!!!!    "+url.toString());
			// Cleared on every navigation, and set again only by the success redirect.
			lorderid="";
			if(url.contains("salonapp://paymentResult?success=true")){
				Uri uri = Uri.parse(url);
				lorderid = uri.getQueryParameter("orderId");
				Globals.log("SKP","lorderid : "+lorderid);
				new GetOrders().execute();
			}else{
				web.loadUrl(url);
			}

			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK with the client_id and client_name extras from the
		// launching intent; a missing extra comes back as null.
		Intent i = new Intent();
		i.putExtra("client_id", getIntent().getStringExtra("client_id"));
		i.putExtra("client_name", getIntent().getStringExtra("client_name"));
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Shared by both tasks: GetOrders writes it and SendToServer sends it. It starts empty and
	 * keeps the last stored value.
	 */
	static String serialNumber = "";

	class GetOrders extends AsyncTask<Void, String, String>{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Webviewpayment.this);
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The order path ends with lorderid, which the success redirect set before this task
			// started.
			String result = ServerMethod.getSourceCode(Globals.BASE_URL + "redleaf/YOUR_APP_ID/order/"+lorderid);
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Globals.log("SKP", "order!!!!!!!!!!!!!!!!!!!!! "+s);
			pd.dismiss();
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(s);
				// getString also turns a JSON boolean true into the text true, so either form
				// passes the check.
				if(jobj.getString("success").equals("true")){
					JSONObject datajob = jobj.getJSONObject("data");
					JSONObject orderjob = datajob.getJSONObject("order");
					JSONArray gifarr = orderjob.getJSONArray("giftcards");
					// Only the order's first gift card is used. An empty array throws
					// JSONException and lands in the catch below.
					JSONObject giftjob = gifarr.getJSONObject(0);
					serialNumber = giftjob.getString("serialNumber");
					Globals.log("SKP","datajob!!!!!!!!!!!!!!!!!!!!! "+datajob);
					// SendToServer starts only after serialNumber is stored, because its request
					// includes that value.
					new SendToServer(Webviewpayment.this).execute();
				}else{
					Utils.showIosAlertAndGoBack(Webviewpayment.this,"",jobj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any parse failure, including a missing key, is reported with the order id,
				// because the payment has already gone through.
				Utils.showIosAlertAndGoBack(Webviewpayment.this,"", "Payment successful, but the server isn't available. Please save the order id "+lorderid+", and contact support.");
			}

		}
	}

	/**
	 * ctx is cast to Activity for the alerts and the dialog, so it must be an Activity; here it is
	 * Webviewpayment.this.
	 */
	public class SendToServer extends AsyncTask<String, String, String> {

		ProgressDialog pd;
		Context ctx;

		public SendToServer(Context ctx) {
			this.ctx = ctx;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Globals.log("SKP","final result!!!!!!!!!!!!!!!!!!!"+result);

			// null means doInBackground caught an exception.
			if (result == null) {
				Utils.showIosAlert((Activity)ctx,"","Error connecting to the server. Please try again later." );
			}else{
				JSONObject responseObj;
				try {
					responseObj = new JSONObject(result);
					boolean status =  responseObj.getBoolean("status");
					Globals.log("gcdebug", "gift cards response:"+result);
					if(!status){
						// A false status is reported with serialNumber, the gift card serial taken
						// from the order.
						Utils.showIosAlertAndGoBack((Activity)ctx,"", "Payment successful, but the server isn't available. Please save the transaction id "+serialNumber+", and contact support.");
						return;
					}else{
						AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
						builder1.setTitle("Thank you!");
						builder1.setCancelable(false);
						firebaseAnalytics.setCurrentScreen((Activity)ctx, "Payment Successful", "Payment Successful");
						// getString throws if code is missing; the dialog is then never shown, and
						// the catch below shows the generic error.
						builder1.setMessage("Your transaction was successful. Your gift certificate number is "+responseObj.getString("code")+". You will receive an email receipt. Please note your transaction id "+serialNumber+" for future reference.");
						builder1.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(ctx, GiftcardGive1.class);
								// CLEAR_TOP removes any activities above an existing GiftcardGive1
								// in the task instead of stacking another one on top of them.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ctx.startActivity(i);
								try {
									// Finishes each saved activity, this one included. The list
									// itself is not emptied here, and any exception is only
									// printed.
									Iterator<Activity> activity = Globals.savedActivities.iterator();
									while (activity.hasNext()) {
										activity.next().finish();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						builder1.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showIosAlert((Activity)ctx,"", "Error occured. Please try again later." );
				}
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				HttpClient httpclient = new DefaultHttpClient();
				String url = Globals.URL_ADD_GIFTCARD;
				HttpPost httpPost = new HttpPost(url);
				try {
					// Add your data
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Names, emails, message, delivery and shipping values come from static fields
					// of GiftcardGive2; the phone, address and service_name fields are sent empty.
					nameValuePairs.add(new BasicNameValuePair("customer_name", GiftcardGive2.name));
					nameValuePairs.add(new BasicNameValuePair("customer_email", GiftcardGive2.email));
					nameValuePairs.add(new BasicNameValuePair("customer_phone", ""));
					nameValuePairs.add(new BasicNameValuePair("customer_address", ""));
					nameValuePairs.add(new BasicNameValuePair("receiver_name", GiftcardGive2.rName));
					nameValuePairs.add(new BasicNameValuePair("receiver_email", GiftcardGive2.rEmail));
					nameValuePairs.add(new BasicNameValuePair("receiver_phone", ""));
					nameValuePairs.add(new BasicNameValuePair("receiver_address", ""));
					nameValuePairs.add(new BasicNameValuePair("message", GiftcardGive2.message));
					nameValuePairs.add(new BasicNameValuePair("giftcard_type", "amount"));
					nameValuePairs.add(new BasicNameValuePair("service_name", ""));
					nameValuePairs.add(new BasicNameValuePair("delivery_method", GiftcardGive2.delivery_method));
					nameValuePairs.add(new BasicNameValuePair("date_delivery", GiftcardGive2.sendEmailDate));
					nameValuePairs.add(new BasicNameValuePair("shipping_first_name", GiftcardGive2.sFirstNameStr));
					nameValuePairs.add(new BasicNameValuePair("shipping_last_name", GiftcardGive2.sLastNameStr));
					nameValuePairs.add(new BasicNameValuePair("shipping_phone", GiftcardGive2.sPhoneStr));
					nameValuePairs.add(new BasicNameValuePair("shipping_address", GiftcardGive2.sAddrStr));
					nameValuePairs.add(new BasicNameValuePair("shipping_city", GiftcardGive2.sCityStr));
					nameValuePairs.add(new BasicNameValuePair("shipping_state", GiftcardGive2.sStateStr));
					nameValuePairs.add(new BasicNameValuePair("shipping_zipcode", GiftcardGive2.sZip));
					nameValuePairs.add(new BasicNameValuePair("serial_number", serialNumber));
					// voucher_value and paid_amount both take GiftcardGive2.amount, and
					// serial_number and transaction_number both carry serialNumber.
					nameValuePairs.add(new BasicNameValuePair("voucher_value", GiftcardGive2.amount));
					nameValuePairs.add(new BasicNameValuePair("paid_amount", GiftcardGive2.amount));
					nameValuePairs.add(new BasicNameValuePair("redeemed", "0"));
					nameValuePairs.add(new BasicNameValuePair("source", "Android"));
					nameValuePairs.add(new BasicNameValuePair("transaction_number", serialNumber));
					// image and user_image are added only when they are non-null and non-empty;
					// otherwise the request has no such key.
					if (GiftcardGive2.selectedImage != null && GiftcardGive2.selectedImage.length() > 0)
						nameValuePairs.add(new BasicNameValuePair("image", GiftcardGive2.selectedImage));
					if (GiftcardGive1.userselectedImageName != null && GiftcardGive1.userselectedImageName.length() > 0) {
						nameValuePairs.add(new BasicNameValuePair("user_image", GiftcardGive1.userselectedImageName));

					}

					Globals.log("SKP", "params:     " + nameValuePairs.toString());
					Globals.log("SKP", "nameValuePairs  :: :     " + nameValuePairs);
					String responseStr = null;
					Globals.log(ctx, "responseStr :: " + responseStr);
					// Execute HTTP Post Request

					Globals.logWsDetails(url, nameValuePairs, null);

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					responseStr = EntityUtils.toString(entity);
					return responseStr;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return null;

				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
