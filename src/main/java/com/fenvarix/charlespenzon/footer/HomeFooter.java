/*
 * Shows a four-button footer bar and turns each tap into an action: a social-link chooser, salon
 * hours, directions, or a phone call. The hours and directions buttons share one path. TheLocation
 * fetches the location list, Gson parses it, and a chooser dialog opens. The chosen entry then
 * either sets the shared static salon id and name and starts Hours, or fetches that salon's
 * details in AllLatlongs and starts DirectionsHome. The account path runs DownloadAppointments and
 * passes its results to ConfirmAppts through static fields. setActivity must be called before any
 * tap, because every handler uses mActivity for dialogs, analytics and starting activities.
 */
package com.fenvarix.charlespenzon.footer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.fenvarix.charlespenzon.Call;
import com.fenvarix.charlespenzon.DirectionsHome;
import com.fenvarix.charlespenzon.Hours;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.async.TheLocation;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.LibServerMethod;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.ConfirmAppts;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.pojos.AllsalonInfoVo;
import com.fenvarix.charlespenzon.pojos.LocationsNew;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.webview.WebviewLoad;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.ServiceResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A compound view meant to be placed in a layout file. The two-argument constructor is the one
 * layout inflation uses, so it builds the whole bar there.
 */
public class HomeFooter extends LinearLayout {

    /**
     * These map to layout ids imageButton0 to imageButton3 and are kept only so the shared click
     * listener can be attached to them.
     */
    private ImageButton btn1, btn2, btn3, btn4;
    /**
     * Null until setActivity runs. Every click path passes this to dialogs, analytics or
     * startActivity, so a tap before setActivity has been called cannot work.
     */
    private Activity mActivity;

    public HomeFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the children of main_footer become children of this
        // LinearLayout. That is why the findViewById calls below find the buttons on this view.
        inflater.inflate(R.layout.main_footer, this, true);

        firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        btn1 = (ImageButton) findViewById(R.id.imageButton0);
        btn2 = (ImageButton) findViewById(R.id.imageButton1);
        btn3 = (ImageButton) findViewById(R.id.imageButton2);
        btn4 = (ImageButton) findViewById(R.id.imageButton3);

        // All four buttons share one listener, which picks the action from the id of the view that
        // was tapped.
        btn1.setOnClickListener(mFooterListener);
        btn2.setOnClickListener(mFooterListener);
        btn3.setOnClickListener(mFooterListener);
        btn4.setOnClickListener(mFooterListener);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * As a field initializer this runs after super() and before the rest of the constructor body,
     * so it is already set when the constructor attaches it to the buttons.
     */
    private View.OnClickListener mFooterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each case first records a screen name with Firebase Analytics against the current
            // activity and then starts its action. Hours and directions differ only in the boolean
            // passed to getAllLocations: true leads to Hours, false to directions.
            switch (v.getId()) {
                case R.id.imageButton0:
                    firebaseAnalytics.setCurrentScreen(mActivity, "Home_Clicked_Social", "Home_Clicked_Social");
                    multiSocial();
                    break;
                case R.id.imageButton1:
                    firebaseAnalytics.setCurrentScreen(mActivity, "Home_Clicked_Hours","Home_Clicked_Hours");
                    getAllLocations(true);
                    break;
                case R.id.imageButton2:
                    firebaseAnalytics.setCurrentScreen(mActivity, "Home_Clicked_Directions","Home_Clicked_Directions");
                    getAllLocations(false);
                    break;
                case R.id.imageButton3:
                    firebaseAnalytics.setCurrentScreen(mActivity, "Home_Clicked_CallUs", "Home_Clicked_CallUs");
                    new Call().call(mActivity);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Assigned in the constructor even though it is declared here. Field order does not matter,
     * because the listeners only read it when a tap happens.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Set from the "slc_id" preference by referFriend2 and account. DownloadAppointments reads it
     * later on its background thread, so account assigns it before calling execute.
     */
    String slcidStr;

    /**
     * The which index passed to the click handler is the tapped row's position in the items array,
     * so case 0 means the first item, case 1 the second, and so on.
     */
    void multiSocial() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Choose an option to continue");
        builder.setItems(new CharSequence[]
                        {"Facebook", "Instagram", "Blog", "Website"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                firebaseAnalytics.setCurrentScreen(mActivity, "Social_Clicked_Facebook", "Social_Clicked_Facebook");
                                // Open in the app when installed, otherwise in the browser
                                try {
                                    // getPackageInfo throws when the package is not installed. The
                                    // catch accepts any Exception, so a failure to start the
                                    // app-scheme intent also falls back to the web URL.
                                    mActivity.getPackageManager()
                                            .getPackageInfo("com.facebook.katana", 0);
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000")));
                                } catch (Exception e) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000")));
                                }
                                break;
                            case 1:
                                firebaseAnalytics.setCurrentScreen(mActivity, "Social_Clicked_Instagram", "Social_Clicked_Instagram");
                                try {
                                    // Same pattern as the case above: probe for the installed app,
                                    // start its own URI scheme, and on any exception open the web
                                    // address instead.
                                    mActivity.getPackageManager().getPackageInfo("com.instagram.android", 0);
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=examplesalon")));
                                } catch (Exception e) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplesalon/")));

                                }
                                break;
                            case 2:
                                firebaseAnalytics.setCurrentScreen(mActivity, "Social_Clicked_Blog", "Social_Clicked_Blog");
                                // The blog address is built by appending a fixed path to
                                // Globals.BASE_URL.
                                loadUrlInWebView("Blog", Globals.BASE_URL + "true-beauty");
                                break;
                            case 3:
                                firebaseAnalytics.setCurrentScreen(mActivity, "Social_Clicked_Website", "Social_Clicked_Website");
                                loadUrlInWebView("Website", Globals.SALON_URL);

                                break;
                            case 4:
                                loadUrlInWebView("Instagram", Globals.SALON_INSTAGRAM_URL);
                                break;
                            case 5:
                                loadUrlInWebView("Website", Globals.SALON_URL);
                                break;


                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Checks connectivity before doing anything. With a connection it starts WebviewLoad with the
     * title and address under the extras "title" and "url"; without one it only shows an alert.
     */
    public void loadUrlInWebView(String title, String urlStr) {
        if (NetworkGlobals.haveInternet(mActivity)) {
            Intent intent = new Intent(mActivity, WebviewLoad.class);
            intent.putExtra("title", title);
            intent.putExtra("url", urlStr);
            mActivity.startActivity(intent);
        } else {
            Utils.showIosAlert(mActivity, "", "Please check your internet connection.");
        }
    }


    /**
     * Sets Globals.LOGIN_TYPE to 2 for every caller before choosing a screen. A stored slc_id
     * leads to ReferMain2; otherwise BookLogin opens. Both go through this class's startActivity
     * helper, which checks connectivity first.
     */
    void referFriend2() {
        Globals.LOGIN_TYPE = 2;// Refer Activity
        slcidStr = Globals.loadPreferences(mActivity, "slc_id");

        // The value is trimmed first, so an id made only of spaces counts as absent and sends the
        // user to BookLogin.
        if (slcidStr.trim().length() > 0) {
            startActivity(ReferMain2.class);
        } else {
            startActivity(BookLogin.class);
        }
    }

    /**
     * Sets Globals.LOGIN_TYPE to 1. With a stored id and a connection it downloads the
     * appointments. With an id but no connection it shows an alert. With no id it opens BookLogin.
     */
    public void account() {
        Globals.LOGIN_TYPE = 1;// Account Activity
        slcidStr = Globals.loadPreferences(mActivity, "slc_id");

        if (slcidStr.trim().length() > 0) {
            if (NetworkGlobals.haveInternet(mActivity)) {
                new DownloadAppointments().execute();
            } else {
                Utils.showIosAlert(mActivity, "", "Please check your internet connection.");
            }
        } else {
            startActivity(BookLogin.class);
        }

    }

    /**
     * A fixed seven-entry chooser whose last entry is Cancel. Each location case sets
     * SpaHome.PARTICULAR_SALON_ID and Globals.pSALON_NAME before starting Hours. For example,
     * tapping "Polaris" (which = 3) sets the id to 467 and the name to "Example Salon + Spa
     * Polaris", then opens Hours.
     */
    public void selectMainSalon() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Please choose a location");
        // The order of this array must match the case numbers in the handler below, because which
        // is the position of the tapped entry.
        String[] salonNamesArray = { "Dublin","Gahanna / New Albany","German Village","Polaris","Short North", "Upper Arlington", "Cancel" };

        builder.setItems(salonNamesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Hours_Dublin", "Hours_Dublin");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 294;
                        Globals.pSALON_NAME = "Example Salon + Spa Dublin";
                        startActivity(Hours.class);
                        break;
                    case 1:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Hours_Gahanna", "Hours_Gahanna");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 466;
                        Globals.pSALON_NAME = "Example Salon + Spa Gahanna / New Albany";
                        startActivity(Hours.class);
                        break;
                    case 2:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Hours_GermanVillage", "Hours_GermanVillage");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 295;
                        Globals.pSALON_NAME = "Example Salon German Village";
                        startActivity(Hours.class);
                        break;
                    case 3:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Hours_Polaris", "Hours_Polaris");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 467;
                        Globals.pSALON_NAME = "Example Salon + Spa Polaris";
                        Log.d("VRV", "click!!!!!!!!!!!!  " + SpaHome.PARTICULAR_SALON_ID);
                        startActivity(Hours.class);
                        break;
                    case 4:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Hours_ShortNorth", "Hours_ShortNorth");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 468;
                        Globals.pSALON_NAME = "Example Salon + Spa Short North";
                        startActivity(Hours.class);
                        break;
                    case 5:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Hours_UpperArlington", "Hours_UpperArlington");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 469;
                        Globals.pSALON_NAME = "Example Salon + Spa Upper Arlington";
                        startActivity(Hours.class);
                        break;

                    // Index 6 is the "Cancel" entry, so no salon fields are changed and no
                    // activity starts.
                    case 6:
                        builder.create().cancel();
                        break;

                }
            }
        });
        builder.create().show();
    }

    /**
     * Starts classz from mActivity with an explicit Intent only when NetworkGlobals.haveInternet
     * reports a connection. Otherwise it shows an alert and nothing starts.
     */
    void startActivity(Class<?> classz) {

        if (NetworkGlobals.haveInternet(mActivity)) {
            mActivity.startActivity(new Intent(mActivity, classz));
        } else {
            Utils.showIosAlert(mActivity, "", "Please check your internet connection.");
        }
    }


    /**
     * Offers the same fixed list as selectMainSalon, but for directions. Each location case sets
     * Globals.SALON_NAME and calls AllLatlongs with the salon id paired with that name. For
     * example, tapping "Short North" (which = 4) calls AllLatlongs(468).
     */
    public void selectMainSalon1() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Please choose a location");

        String[] salonNamesArray = { "Dublin","Gahanna / New Albany","German Village","Polaris","Short North", "Upper Arlington", "Cancel" };

        builder.setItems(salonNamesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Directions_Dublin", "Directions_Dublin");
                        builder.create().cancel();
                        Globals.SALON_NAME = "Example Salon + Spa Dublin";
                        AllLatlongs(294);
                        break;
                    case 1:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Directions_Gahanna", "Directions_Gahanna");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 466;
                        Globals.SALON_NAME = "Example Salon + Spa Gahanna / New Albany";
                        AllLatlongs(466);
                        break;
                    case 2:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Directions_GermanVillage", "Directions_GermanVillage");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 295;
                        Globals.SALON_NAME = "Example Salon German Village";
                        AllLatlongs(295);
                        break;
                    case 3:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Directions_Polaris", "Directions_Polaris");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 467;
                        Globals.SALON_NAME = "Example Salon + Spa Polaris";
                        AllLatlongs(467);
                        break;
                    case 4:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Directions_ShortNorth", "Directions_ShortNorth");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 468;
                        Globals.SALON_NAME = "Example Salon + Spa Short North";
                        AllLatlongs(468);
                        break;
                    case 5:
                        firebaseAnalytics.setCurrentScreen(mActivity, "Directions_UpperArlington", "Directions_UpperArlington");
                        builder.create().cancel();
                        SpaHome.PARTICULAR_SALON_ID = 469;
                        Globals.SALON_NAME = "Example Salon + Spa Upper Arlington";
                        AllLatlongs(469);
                        break;

                    case 6:
                        builder.create().cancel();
                        break;

                }
            }
        });
        builder.create().show();
    }

    /**
     * TheLocation delivers the raw response to the lambda, where Gson turns it into LocationsNew.
     * The tocheckbutton flag is passed through unchanged so the chooser knows whether it leads to
     * hours or directions.
     */
    private void getAllLocations(final boolean tocheckbutton) {

        new TheLocation(getContext(), response -> {
            LocationsNew locations = new Gson().fromJson(response, LocationsNew.class);
            // An empty data list shows a "No locations found" toast instead of an empty chooser
            // dialog.
            if (locations.getData().size() > 0) {
                showMultilocationspopup(locations.getData(), tocheckbutton);
            } else {
                Globals.toast(getContext(), "No locations found");
            }
        }).execute();
    }

    /**
     * Names are copied in list order, so the dialog's which index also indexes datanew. For
     * example, with three locations the rows are 0 to 2, and tapping the second gives which = 1
     * and reads datanew.get(1).
     */
    public void showMultilocationspopup(final List<LocationsNew.DataNew> datanew, final boolean toCheck) {

        String[] salonNamesArray = new String[datanew.size()];
        for (int i = 0; i < datanew.size(); i++) {

            salonNamesArray[i] = datanew.get(i).getLocationname();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Please choose a location");


        builder.setItems(salonNamesArray, (dialog, which) -> {
            if (toCheck) {
                // Screen names are the location name with a prefix. A location named "Dublin" is
                // logged as "Hours_Dublin" on the hours path and "Directions_Dublin" on the
                // directions path.
                firebaseAnalytics.setCurrentScreen(mActivity, "Hours_" + datanew.get(which).getLocationname(), "Hours_" + datanew.get(which).getLocationname());
            } else {
                firebaseAnalytics.setCurrentScreen(mActivity, "Directions_" + datanew.get(which).getLocationname(), "Directions_" + datanew.get(which).getLocationname());
            }

            builder.create().cancel();
            // Globals.SALON_NAME is set before either branch; Hours also reads the salon id and
            // the name it shows from SpaHome.PARTICULAR_SALON_ID and Globals.pSALON_NAME.
            Globals.SALON_NAME = datanew.get(which).getSalonName();
            if (toCheck) {
                // The salon id arrives as a String. Integer.parseInt throws NumberFormatException
                // if it is not a plain integer such as "294".
                SpaHome.PARTICULAR_SALON_ID = Integer.parseInt(datanew.get(which).getSalonId());
                Globals.pSALON_NAME = datanew.get(which).getSalonName();
                startActivity(Hours.class);
            } else
                AllLatlongs(Integer.parseInt(datanew.get(which).getSalonId()));
        });


        // The location callback arrives asynchronously, so the activity may already be finishing.
        // Showing a dialog on a finishing activity's window can throw, so the dialog is skipped in
        // that case.
        if (!mActivity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Requests Globals.ALL_SALON_DATA_HomeFooter followed by "/" and the id; for example, id 294
     * adds "/294". On a non-empty reply it parses AllsalonInfoVo, copies latitude, longitude and
     * address into SpaHome's static fields, saves the address preference, and starts
     * DirectionsHome with the address as an extra.
     */
    public void AllLatlongs(final int salonID) {
        LibServerMethod.makeServiceCall(mActivity, Globals.ALL_SALON_DATA_HomeFooter+"/" + salonID, null, new ServiceResponseListener() {
            @Override
            public void onServiceResponse(String responseString) {
                // TextUtils.isEmpty is true for both null and "". For such a reply nothing is
                // stored, nothing starts and no message is shown.
                if (!TextUtils.isEmpty(responseString)) {
                    AllsalonInfoVo allsalonInfoVo = Globals.getSpecificVo(responseString, AllsalonInfoVo.class);
                    Globals.log(mActivity," Globals.getSalonLatitude :::: "+allsalonInfoVo.getSalonLatitude());
                    Globals.log(mActivity," Globals.getSalonLongitude :::: "+allsalonInfoVo.getSalonLongitude());
                    Globals.log(mActivity," Globals.getSalonAddress :::: "+allsalonInfoVo.getSalonAddress());

                    SpaHome.lat = allsalonInfoVo.getSalonLatitude();
                    SpaHome.lon = allsalonInfoVo.getSalonLongitude();
                    SpaHome.address = allsalonInfoVo.getSalonAddress();
                    Globals.savePreferences(mActivity, "address", allsalonInfoVo.getSalonAddress());
                    mActivity.startActivity(new Intent(mActivity, DirectionsHome.class).putExtra("address", (allsalonInfoVo.getSalonAddress())));
                }
            }
        });
    }


    /**
     * onPreExecute shows a progress dialog on the UI thread. doInBackground then calls
     * ServerMethod.getSlcAppts off the UI thread using slcidStr. onPostExecute closes the dialog
     * back on the UI thread and acts on the reply.
     */
    public class DownloadAppointments extends AsyncTask<Void, Integer, String> {

        String txt;
        /**
         * Created in onPreExecute and cancelled at the start of onPostExecute, so it stays visible
         * for the whole network call.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mActivity);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            ServerMethod sm = new ServerMethod();
            String result = sm.getSlcAppts(Globals.URL_SLC_APPTS, slcidStr);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            // An empty reply is treated as a connection failure and only shows an alert.
            if (result.equals("")) {
                Utils.showIosAlert(mActivity, "", "Cannot connect to the server. Please try again later.");

            } else {
                // Only replies whose text contains "status" are parsed. Any other non-empty reply
                // just closes the progress dialog and nothing else happens.
                if (result.contains("status")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // When status is false, the alert shows the server's "message" value, or
                        // "Please try again later" if that key is missing, and the method returns
                        // without opening ConfirmAppts.
                        if (!object.getBoolean("status")) {
                            Utils.showIosAlert(mActivity, "", object.optString("message", "Please try again later"));
                            return;
                        }

                        // getJSONArray throws JSONException when "appointments" is missing or is
                        // not an array. The catch below turns that into the generic alert.
                        JSONArray appointmentsAray = object.getJSONArray("appointments");

                        // The check is a substring search on the raw text. When "appt_type" is
                        // absent, ConfirmAppts.isMillorBiz keeps whatever value it had before. The
                        // match ignores case, so "MILL" or "Biz" also set it to true.
                        if (result.contains("appt_type")) {
                            String str_appt_type = object.getString("appt_type");
                            if (str_appt_type.equalsIgnoreCase("mill") || str_appt_type.equalsIgnoreCase("biz")) {

                                ConfirmAppts.isMillorBiz = true;
                            } else
                                ConfirmAppts.isMillorBiz = false;
                        }

                        if (appointmentsAray.length() == 0) {
                            // ConfirmAppts.hasAppointments is false when the appointments array has no
                            // entries and true when it has at least one.
                            ConfirmAppts.hasAppointments = false;// empty
                        } else {
                            ConfirmAppts.hasAppointments = true;// not empty
                        }

                        // The appointments array is serialised back to text and stored in a static
                        // field before ConfirmAppts starts, which passes the list over without
                        // using an Intent extra.
                        MillList.jsonString = appointmentsAray.toString();

                        Intent intent = new Intent(mActivity, ConfirmAppts.class);
                        mActivity.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showIosAlert(mActivity, "", "Please try again later");
                    }

                }
            }
        }
    }
}
