/*
 * Hub screen for the corporate office: six icons each open another section through static SpaHome
 * helpers. The account entry chooses between the appointments list and a login screen. account
 * sets Globals.LOGIN_TYPE, reads the stored slc_id and, when it is non-blank, runs
 * DownloadAppointments; otherwise it opens BookLogin. After fetching on a worker thread, the task
 * writes the shared statics ConfirmAppts.isMillorBiz, ConfirmAppts.hasAppointments and
 * MillList.jsonString, then starts ConfirmAppts, so those values are in place first.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.footer.HomeFooter;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.ConfirmAppts;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorporateOfficeActivity extends Activity implements View.OnClickListener{
	HomeFooter homeFooter;
	
	 View headerBack;
	 
	 
	 ImageView corporateIcon1,corporateIcon2,corporateIcon3,
	           corporateIcon4,corporateIcon5,corporateIcon6;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);  
	        setContentView(R.layout.layout_corporate);
	        headerBack=findViewById(R.id.finish);	
			
	        corporateIcon1=(ImageView)findViewById(R.id.c_ic1);
	        corporateIcon2=(ImageView)findViewById(R.id.c_ic2);
	        corporateIcon3=(ImageView)findViewById(R.id.c_ic3);
	        corporateIcon4=(ImageView)findViewById(R.id.c_ic4);
	        corporateIcon5=(ImageView)findViewById(R.id.c_ic5);
	        corporateIcon6=(ImageView)findViewById(R.id.c_ic6);
		
	        homeFooter=(HomeFooter) findViewById(R.id.layoutFooter);
			homeFooter.setActivity(this);
		
		     corporateIcon1.setOnClickListener(this);
			 corporateIcon2.setOnClickListener(this);
			 corporateIcon3.setOnClickListener(this);
			 corporateIcon4.setOnClickListener(this);
			 corporateIcon5.setOnClickListener(this);
			 corporateIcon6.setOnClickListener(this);
			
	}
	
	
	@Override
	public void onClick(View view) {
		// The finish, specials, myaccount and messages cases respond only to views that have this
		// activity set as their listener; onCreate sets it only on the six icons.
		switch (view.getId()) {
		case R.id.c_ic1:
			SpaHome.contactUs(this);
			break;
	    case R.id.c_ic2:
	    	SpaHome.aboutUs(this);
	    	break;
	    case R.id.c_ic3:
	    	SpaHome.giftCards(this);
	    	break;
	    case R.id.c_ic4:
	    	SpaHome.staff(this);
	    	break;
	    case R.id.c_ic5:
	    	// Sets the shared gallery id before calling gallery, so the choice is in place when
	    	// that call runs.
	    	Globals.GALLERY_ID=Globals.GALLERY_ID_1;
			SpaHome.gallery("Gallery",this);
	    	break;
	    case R.id.c_ic6:
	    	SpaHome.reviews(this);
	    	break;
		case R.id.finish:
			onBackPressed();
			break;
		case R.id.specials:
			SpaHome.specials(this);
			break;
		case R.id.myaccount:
			account();
			break;
		case R.id.messages:
			SpaHome.messages(this);
			break;
			
		default:
			break;
		}
	}
	
	
	void account() {
		Globals.LOGIN_TYPE = 1;
		// trim makes a stored id of only spaces count as absent, which leads to BookLogin.
		slcidStr = Globals.loadPreferences(this, "slc_id");
		if (slcidStr.trim().length() > 0) {
			new DownloadAppointments().execute();
		} else {
			Appts();
		}
	}
	
	void Appts() {
		Intent in = new Intent(this, BookLogin.class);
		startActivity(in);
	}
	/**
	 * Read by doInBackground; account sets it before execute, so the task sends the id loaded at
	 * tap time.
	 */
	private String slcidStr;
	// class to download the appointments if user already log in
	public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();

			if (result.equals("")) {
				Utils.showIosAlert(CorporateOfficeActivity.this,
								"",
								"Cannot connect to the server. Please try again later.");
				return;
			}

			// Only responses containing "status" are read; a true status opens ConfirmAppts. Anything
			// else is ignored without a message.
			if (result.contains("status")) {
				try {
					JSONObject joMain = new JSONObject(result);
					// A false status carries no appointments; its message is shown instead.
					if (!joMain.getBoolean("status")) {
						Utils.showIosAlert(CorporateOfficeActivity.this, "", joMain.optString("message"));
						return;
					}
					
					if(result.contains("appt_type")){
						String isMill = joMain.getString("appt_type");
						// Case-insensitive, so "MILL" or "Biz" set the flag; any other appt_type
						// clears it, and a reply without the key leaves its earlier value.
						if(isMill.equalsIgnoreCase("mill") || isMill.equalsIgnoreCase("biz"))
							ConfirmAppts.isMillorBiz = true;
						else
							ConfirmAppts.isMillorBiz = false;
					}

					// ConfirmAppts lists MillList.jsonString; hasAppointments is true when the list is not empty.
					JSONArray appointments = joMain.getJSONArray("appointments");
					// For an appointments value of [] this is false and MillList.jsonString
					// becomes "[]"; a missing appointments key throws, and nothing is started.
					ConfirmAppts.hasAppointments = appointments.length() != 0;
					MillList.jsonString = appointments.toString();

					Intent next = new Intent(CorporateOfficeActivity.this,ConfirmAppts.class);					
					
					startActivity(next);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CorporateOfficeActivity.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Calls getSlcAppts on a new ServerMethod instance, with the id read in account.
			return new ServerMethod().getSlcAppts(Globals.URL_SLC_APPTS,slcidStr);
		}
	}

}
