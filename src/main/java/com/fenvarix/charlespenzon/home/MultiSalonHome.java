/*
 * Shows a splash layout, then after a two-second delay swaps in a salon chooser whose two buttons
 * call startSalon with position 0 or 1. startSalon writes one salon's content ids, coordinates and
 * name into static fields of Globals and SpaHome, then refreshes Globals and launches SpaHome,
 * which reads those statics. Shared state is held in those statics and in the static ctx, which
 * the listeners and CheckVersion use. CheckVersion fetches version JSON in the background and
 * compares it on the UI thread with the installed version.
 */
package com.fenvarix.charlespenzon.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSalonHome extends Activity {
	
	/**
	 * Assigned only in init, so these stay null until the delayed layout switch has run.
	 */
	ImageButton firstSalonButton, secondSalonButton;
	ImageButton location;
	
	/**
	 * Only positions 0 to 4 match a branch; any other value leaves every global as it was, yet the
	 * refresh and the SpaHome launch still run. All fields are written before
	 * refreshStaticVariables and before the intent starts, so SpaHome sees the chosen salon's
	 * values.
	 */
	public static void startSalon(Context context, int salonPosition) {
		if (salonPosition == 0) {
			Globals.SALON_ID = 801;
			SpaHome.PARTICULAR_SALON_ID = 294;
			Globals.APPT_ID = 5877;
			Globals.SPECIALS_ID = 11613;
			Globals.MENU_ID = 5876;
			Globals.MENU_ID_2 = 5903;
			Globals.MENU_ID_3 = 5904;
			Globals.MENU_ID_4 = 6004;
			Globals.MENU_ID_5 = 4385;
			Globals.MENU_ID_6 = 4386;
			Globals.CONTACT_ID = 6275;
			Globals.GALLERY_ID_1 = 6173;
			Globals.GALLERY_ID_2 = 5381;
			Globals.GALLERY_ID_3 = 7;
			Globals.GALLERY_ID_4 = 2719;
			Globals.GALLERY_ID_5 = 2993;
			Globals.EVENTS_ID = 4961;
			Globals.STAFF_ID_2 = 5875;
			Globals.LASTMIN_APPT_ID = 6172;
			SpaHome.lat = "10.000000";
			SpaHome.lon = "-20.000000";
			Globals.SALON_NAME = "Maple Studio - North";
		}else if(salonPosition == 1){
			Globals.SALON_ID = 295;
			SpaHome.PARTICULAR_SALON_ID = 295;
			Globals.APPT_ID = 3168;
			Globals.SPECIALS_ID = 11614;
			Globals.MENU_ID = 5864;
			Globals.MENU_ID_2 = 5912;
			Globals.MENU_ID_3 = 5913;
			Globals.MENU_ID_4 = 6013;
			Globals.MENU_ID_5 = 4400;
			Globals.MENU_ID_6 = 4401;
			Globals.CONTACT_ID = 6283;
			Globals.GALLERY_ID_1 = 6181;
			Globals.GALLERY_ID_2 = 15;
			Globals.GALLERY_ID_3 = 14;
			Globals.GALLERY_ID_4 = 2722;
			Globals.GALLERY_ID_5 = 2998;
			Globals.EVENTS_ID = 3171;
			Globals.STAFF_ID_2 = 5863;
			Globals.LASTMIN_APPT_ID = 3301;
			SpaHome.lat = "11.0000000";
			SpaHome.lon = "-21.0000000";
			Globals.SALON_NAME = "Maple Studio - South";
		}
		else if(salonPosition == 2){
			// Positions 2 to 4 do not assign SpaHome.PARTICULAR_SALON_ID, so it keeps whatever
			// value an earlier call or its initializer left.
			Globals.SALON_ID = 533;
			Globals.APPT_ID = 5869;
			Globals.SPECIALS_ID = 9760;
			Globals.MENU_ID = 5867;
			Globals.MENU_ID_2 = 5916;
			Globals.MENU_ID_3 = 5917;
			Globals.MENU_ID_4 = 6010;
			Globals.MENU_ID_5 = 4407;
			Globals.MENU_ID_6 = 4408;
			Globals.CONTACT_ID = 6282;
			Globals.GALLERY_ID_1 = 6177;
			Globals.GALLERY_ID_2 = 30;
			Globals.GALLERY_ID_3 = 24;
			Globals.GALLERY_ID_4 = 2722;
			Globals.GALLERY_ID_5 = 2998;
			Globals.EVENTS_ID = 5945;
			Globals.STAFF_ID_2 = 5868;
			Globals.LASTMIN_APPT_ID = 6176;
			SpaHome.lat = "12.000000";
			SpaHome.lon = "-22.000000";
			Globals.SALON_NAME = "Birch Studio - Central";
		}else if(salonPosition == 3){
			Globals.SALON_ID = 534;
			Globals.APPT_ID = 5865;
			Globals.SPECIALS_ID = 9760;
			Globals.MENU_ID = 5864;
			Globals.MENU_ID_2 = 5912;
			Globals.MENU_ID_3 = 5913;
			Globals.MENU_ID_4 = 6013;
			Globals.MENU_ID_5 = 4400;
			Globals.MENU_ID_6 = 4401;
			Globals.CONTACT_ID = 6283;
			Globals.GALLERY_ID_1 = 6181;
			Globals.GALLERY_ID_2 = 15;
			Globals.GALLERY_ID_3 = 14;
			Globals.GALLERY_ID_4 = 2722;
			Globals.GALLERY_ID_5 = 2998;
			Globals.EVENTS_ID = 5947;
			Globals.STAFF_ID_2 = 5863;
			Globals.LASTMIN_APPT_ID = 6178;
			SpaHome.lat = "13.000000";
			SpaHome.lon = "-23.000000";
			Globals.SALON_NAME = "Birch Studio - Harbor";
		}else if(salonPosition == 4){
			Globals.SALON_ID = 535;
			Globals.APPT_ID = 5861;
			Globals.SPECIALS_ID = 9760;
			Globals.MENU_ID = 5859;
			Globals.MENU_ID_2 = 5907;
			Globals.MENU_ID_3 = 5908;
			Globals.MENU_ID_4 = 6017;
			Globals.MENU_ID_5 = 4400;
			Globals.MENU_ID_6 = 4401;
			Globals.CONTACT_ID = 6284;
			Globals.GALLERY_ID_1 = 6180;
			Globals.GALLERY_ID_2 = 15;
			Globals.GALLERY_ID_3 = 14;
			Globals.GALLERY_ID_4 = 2722;
			Globals.GALLERY_ID_5 = 2998;
			Globals.EVENTS_ID = 5949;
			Globals.STAFF_ID_2 = 5860;
			Globals.LASTMIN_APPT_ID = 6179;
			SpaHome.lat = "14.000000";
			SpaHome.lon = "-24.000000";
			Globals.SALON_NAME = "Birch Studio - Coast";
		}
		// Runs after every id is set, so anything it derives reflects the selected salon rather
		// than the previous one.
		Globals.refreshStaticVariables();
		Intent intent = new Intent(context, SpaHome.class);
		context.startActivity(intent);
	}
	
	/**
	 * Set in onCreate to the latest instance; the click listeners and CheckVersion use it as the
	 * context for launching activities and dialogs.
	 */
	public static Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ctx = this;
		// Delay in milliseconds for which the splash layout stays visible.
		int DURATION = 2000;
		Timer timer = new Timer();
		handler = new Handler();
		// show the splash layout first, then switch to the salon chooser on the UI thread
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, and views may be changed only on the
				// UI thread. Posting through the handler created in onCreate moves the layout swap
				// and init onto the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						setContentView(R.layout.multisalon_home);
						init();
					}
				});
			}
		};
		timer.schedule(timertask, DURATION);
	}
	
	/**
	 * Created in onCreate on the main thread, so the Runnables it receives run on the main looper.
	 */
	Handler handler;
	
	void init(){
		// The optional "message" extra triggers an alert only when present and non-empty.
		String message = getIntent().getStringExtra("message");
		if(message != null && message.length() > 0){
			Utils.showIosAlert(this, "Alert", message);
		}
		// These ids are looked up after multisalon_home is set; calling init while main is still
		// shown would not find them there.
		firstSalonButton = (ImageButton)findViewById(R.id.imageButton0);
		secondSalonButton = (ImageButton)findViewById(R.id.imageButton1);
		
		firstSalonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSalon(ctx, 0);
			}
		});
		
		secondSalonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startSalon(ctx, 1);
			}
		});
	}
	
	/**
	 * Fetches the body at Globals.URL_CHECK_VERSION off the UI thread, then parses it in
	 * onPostExecute on the UI thread.
	 */
	class CheckVersion extends AsyncTask<Void, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getSourceCode(Globals.URL_CHECK_VERSION);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A malformed body, or a missing "status" or "current_version" key, throws
				// JSONException, which is caught below and only printed.
				JSONObject jobj = new JSONObject(result);
				if (jobj.getBoolean("status") == true) {
					String version = jobj.getString("current_version");
					try {
						// Versions compare as floats. For example, "1.5" exceeds an installed 1.4
						// and shows the prompt, but "1.10" parses to 1.1, which is less than 1.9,
						// so no prompt appears. A non-numeric string is caught and ignored.
						float fversion = Float.parseFloat(version);
						if (fversion > Globals.getVersionFloat(ctx)) {
							Globals.goPlayStore(ctx, Globals.SALON_NAME, "Please download latest "+Globals.SALON_NAME+" app from google playstore. Do you want to continue to download app?");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
