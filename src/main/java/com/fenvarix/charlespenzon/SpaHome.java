package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.events.EventsList;
import com.fenvarix.charlespenzon.footer.HomeFooter;
import com.fenvarix.charlespenzon.giftcards.GiftcardMain;
import com.fenvarix.charlespenzon.home.MultiSalonHome;
import com.fenvarix.charlespenzon.imagegallery.ImageAlbum;
import com.fenvarix.charlespenzon.integration.BevarageList;
import com.fenvarix.charlespenzon.integration.CheckAllAppts;
import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyMain;
import com.fenvarix.charlespenzon.modules.Videos;
import com.fenvarix.charlespenzon.reviews.ReviewDetail;
import android.os.AsyncTask;
import com.fenvarix.charlespenzon.wacclientlib.BeaconTracker;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import org.json.JSONException;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's home screen: one button for each area of the app (android:onClick="onClick" in
 * spa_home.xml) and the home footer. Its statics hold the current salon's details, and its static
 * methods open the shared screens for the other screens, the push pop-ups and the messages list.
 */
public class SpaHome extends Activity {

    /** Application context, set in onCreate; ServerMethod and Messages read the Android id through it. */
    public static Context ctx;
    /** The current salon's coordinates (parsed as doubles by DirectionsHome) and address. */
    public static String lat, lon, address;
    /** Number offered by Call. */
    public static String phonenumber;
    public static int datePicker;
    /** The salon whose information Hours shows and whose accounts the booking screens use. */
    public static int PARTICULAR_SALON_ID = Globals.SALON_ID;

    /** Beacon details from the beacon notification that opened this screen (null otherwise). */
    public String lmajor, lminor, ischeckin;

    HomeFooter homeFooter;
    BeaconTracker beaconTracker;
    /** Set once this screen has sent a beacon check-in, so ranging (every ~4 s) sends no more. */
    boolean checkInSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spa_home);
        ctx = getApplicationContext();
        ((TextView) findViewById(R.id.home_title)).setText(Globals.SALON_NAME);
        homeFooter = (HomeFooter) findViewById(R.id.layoutFooter);
        homeFooter.setActivity(this);

        lmajor = getIntent().getStringExtra("lmajor");
        lminor = getIntent().getStringExtra("lminor");
        ischeckin = getIntent().getStringExtra("ischeckin");

        new LoadSettings().execute();

        // Beacons: ranges for the salon's beacons (specials offers, check-in); a check-in beacon
        // seen while the app is in front checks the signed-in client in, once per screen.
        beaconTracker = new BeaconTracker(this);
        beaconTracker.enableSpecialBeacon(true);
        beaconTracker.enableCheckInBeacon(true, new BeaconTracker.OnCheckInListener() {
            @Override
            public void handleCheckIn(int major, int minor) {
                if (!checkInSent && Globals.loadPreferences(SpaHome.this, "slc_id").trim().length() > 0) {
                    checkInSent = true;
                    new CheckIn(false, "" + major, "" + minor).execute();
                }
            }
        });
        // Opened from the check-in beacon notification: check in with that beacon.
        if ("1".equals(ischeckin) && Globals.loadPreferences(this, "slc_id").trim().length() > 0) {
            checkInSent = true;
            new CheckIn(true, lmajor, lminor).execute();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_about_us:
                aboutUs(this);
                break;
            case R.id.home_contact_us:
                contactUs(this);
                break;
            case R.id.home_contact_form:
                startActivity(new Intent(this, ContactForm.class));
                break;
            case R.id.home_team:
                staff(this);
                break;
            case R.id.home_gallery:
                Globals.GALLERY_ID = Globals.GALLERY_ID_1;
                gallery("Gallery", this);
                break;
            case R.id.home_events:
                events();
                break;
            case R.id.home_specials:
                specials(this);
                break;
            case R.id.home_videos:
                startActivity(new Intent(this, Videos.class));
                break;
            case R.id.home_choose_salon:
                startActivity(new Intent(this, MultiSalonHome.class));
                break;
            case R.id.home_salon_map:
                startActivity(new Intent(this, MapHome.class));
                break;
            case R.id.home_corporate:
                startActivity(new Intent(this, CorporateOfficeActivity.class));
                break;
            case R.id.home_book_online:
                Globals.bookOnline(this);
                break;
            case R.id.home_request_appt:
                startActivity(new Intent(this, Reservation.class));
                break;
            case R.id.home_appt_requests:
                AppointmentList.shouldShowAlert = 1;
                startActivity(new Intent(this, AppointmentList.class));
                break;
            case R.id.home_my_account:
                homeFooter.account();
                break;
            case R.id.home_check_appts:
                startActivity(new Intent(this, CheckAllAppts.class));
                break;
            case R.id.home_beverages:
                startActivity(new Intent(this, BevarageList.class));
                break;
            case R.id.home_gift_cards:
                giftCards(this);
                break;
            case R.id.home_scratch_off:
                startActivity(new Intent(this, ScratchOff.class));
                break;
            case R.id.home_loyalty:
                startActivity(new Intent(this, LoyaltyMain.class));
                break;
            case R.id.home_photo_album:
                startActivity(new Intent(this, ImageAlbum.class));
                break;
            case R.id.home_messages:
                messages(this);
                break;
            default:
                break;
        }
    }

    /**
     * The context to start screens from: an Activity as it is; any other context (the
     * application, a receiver's) wrapped so that its starts add FLAG_ACTIVITY_NEW_TASK.
     */
    static Context starter(Context context) {
        if (context instanceof Activity) return context;
        return new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            }
        };
    }

    /** The salon's specials page (Globals.URL_SPECIALS) in the in-app browser. */
    public static void specials(Context context) {
        ImageAlbum.loadUrlInWebView(starter(context), "Specials", Globals.URL_SPECIALS);
    }

    /** The events list; it takes no context, so it starts from the application context. */
    public static void events() {
        starter(ctx).startActivity(new Intent(ctx, EventsList.class));
    }

    /** The gift-card page saved in pref giftcard_url, or the app's own gift-card menu when none is set. */
    public static void giftCards(Context context) {
        String url = Globals.loadPreferences(context, "giftcard_url");
        if (url.length() > 0) {
            ImageAlbum.loadUrlInWebView(starter(context), "Gift Cards", url);
        } else {
            starter(context).startActivity(new Intent(context, GiftcardMain.class));
        }
    }

    public static void contactUs(Activity activity) {
        activity.startActivity(new Intent(activity, ContactUs.class));
    }

    public static void aboutUs(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUs.class));
    }

    public static void messages(Activity activity) {
        activity.startActivity(new Intent(activity, Messages.class));
    }

    public static void staff(Activity activity) {
        Intent intent = new Intent(activity, Staff2List.class);
        intent.putExtra("title", "Team");
        intent.putExtra("slc_id", "");
        activity.startActivity(intent);
    }

    /** The gallery page of Globals.GALLERY_ID, which the caller sets first, under the given title. */
    public static void gallery(String title, Activity activity) {
        ImageAlbum.loadUrlInWebView(activity, title, Globals.URL_GALLERY + Globals.GALLERY_ID);
    }

    public static void reviews(Activity activity) {
        activity.startActivity(new Intent(activity, ReviewDetail.class));
    }

    /**
     * Fetches the salon's app settings and keeps each one as a preference of the same name, where the
     * other screens read them (policy texts, hours, gift-card and privacy pages, appointment options).
     */
    class LoadSettings extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return ServerMethod.getSourceCode(Globals.URL_SETTINGS);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject settings = new JSONObject(result);
                for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Globals.savePreferences(SpaHome.this, key, settings.getString(key));
                }
                phonenumber = settings.optString("phone", phonenumber);
                lat = settings.optString("salon_latitude", lat);
                lon = settings.optString("salon_longitude", lon);
                address = settings.optString("salon_address", address);
                Globals.LOGIN_SCREEN_TYPE = settings.optInt("login_screen_type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a beacon check-in of the signed-in client (prefs slc_id, client_id): manualCheckIn when
     * opened from the check-in notification, locationCheckInn when a check-in beacon is ranged in
     * front. The reply's "message" is shown.
     */
    class CheckIn extends AsyncTask<Void, String, String> {
        final boolean fromNotification;
        final String major, minor;

        CheckIn(boolean fromNotification, String major, String minor) {
            this.fromNotification = fromNotification;
            this.major = major;
            this.minor = minor;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String slcId = Globals.loadPreferences(SpaHome.this, "slc_id");
            String clientId = Globals.loadPreferences(SpaHome.this, "client_id");
            if (fromNotification) {
                return new ServerMethod().manualCheckIn(Globals.URL_MANUAL_CHECK_IN, "" + Globals.SALON_ID,
                        slcId, clientId, major, minor);
            }
            String checkInTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            return ServerMethod.locationCheckInn(Globals.URL_LOCATION_CHECK_IN, clientId, slcId, checkInTime,
                    Globals.SALON_ID, major, minor);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.showIosAlert(SpaHome.this, "Check In", new JSONObject(result).getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
