/*
 * Holds mutable statics that screens read and write directly: salon and menu ids, login routing
 * values and endpoint strings. The endpoints are ordinary fields that refreshStaticVariables fills
 * from BASE_URL and SALON_ID, once when the class loads and again on each later call. A new base
 * or salon id therefore reaches the URLs only after that call. The other methods are helpers for
 * preferences, Gson, dates and dialogs. bookOnline also writes LOGIN_TYPE, and GetAvailableAppts
 * fetches data off the main thread before opening a screen.
 */
package com.fenvarix.charlespenzon.constants;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.CustomLogin;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state, backend URLs and small helpers. Every backend URL is built on BASE_URL.
 */
public class Globals {

    /**
     * This is the name of the private preferences file shared by savePreferences and
     * loadPreferences. Renaming it leaves values saved earlier unreadable.
     */
    public static final String SHARED_PREF = "Globals";

    /** The backend's base URL: the stand-in on this machine. */
    public static String BASE_URL = "http://127.0.0.1:8765/";

    /**
     * The salon id is appended to most endpoint paths. Assigning a new value changes no URL until
     * refreshStaticVariables runs again.
     */
    public static int SALON_ID = 801;
    public static int APPT_ID, SPECIALS_ID, MENU_ID, MENU_ID_2, MENU_ID_3, MENU_ID_4, MENU_ID_5, MENU_ID_6,
            CONTACT_ID, GALLERY_ID, GALLERY_ID_1, GALLERY_ID_2, GALLERY_ID_3, GALLERY_ID_4, GALLERY_ID_5,
            EVENTS_ID, STAFF_ID_2, LASTMIN_APPT_ID;
    /**
     * bookOnline sets this to 3 when it sends a signed-out client to log in. Nothing here resets
     * it afterwards.
     */
    public static int LOGIN_TYPE = 1;
    /** The login screen for booking and push sign-ins: 1 BookLogin, else CustomLogin; from the salon settings (SpaHome). */
    public static int LOGIN_SCREEN_TYPE = 1;
    public static int IS_INTEGRATION_ENABLED = 1;
    public static int isAccorReferorCheckin;
    public static int currentMenuId = 1;
    public static int SALON_ID_GC = 801;
    public static boolean addDayToCal;
    public static boolean fromApptorMenu;
    public static String SALON_NAME = "Salon";
    public static String pSALON_NAME = "";
    public static String RegistrationId = "";
    /**
     * Any Activity added here stays reachable through this static list until some caller removes
     * it.
     */
    public static List<Activity> savedActivities = new ArrayList<Activity>();

    public static String checkAppForceUpdate, ABOUT_US, ALL_SALON_DATA_HomeFooter, APPT_ADD, APPT_LIST,
            INTEGRATION_APPT_LIST, INTEGRATION_REGISTRATION, IRIS_APT, BEVARAGES, ORDER_BEVERAGE, CONTACT_US,
            CONTACT_FORM, INTEGRATION_USERLOGIN_FORGOT_PWD, LOYALTY_REGISTER, LOYALTY_SET_USER_PUNCH,
            SALON_NEWSLETTER, SALON_URL, SALON_INSTAGRAM_URL, URL_ADD_GIFTCARD, URL_BOOK, URL_CANCEL_BIZ_APPT,
            URL_CHECK_GIFTCARD, URL_CHECK_VERSION, URL_GIFTCARD_DETAILS, URL_GIFTCARD_DROPDOWN,
            URL_GIFTCARD_IMAGES, URL_LOTTERY_TRAIL, URL_LOTTERY_CHECK, URL_LOTTERY_SUBMIT_WINNER,
            URL_NOTIFICATIONS, URL_PAST_APPTS, URL_PROVIDERS, URL_SERVICES, URL_SCAN_AVAIL_APPTS, URL_SLC_APPTS,
            URL_VIDEOS, URL_LOCATIONS, URL_LAST_MIN_APPTS, URL_STAFF, URL_EVENTS, URL_SPECIALS,
            URL_SALON_BEACONS, URL_GIFTCARD_PAYMENT,
            URL_GALLERY, URL_SETTINGS;

    // Referral calls (refer/ReferMain2).
    public static String URL_CLIENT_REF_INFO, URL_REF_LIST, URL_REFERED_LIST;
    // Beacon check-in (SpaHome): ServerMethod.locationCheckInn and manualCheckIn.
    public static String URL_LOCATION_CHECK_IN, URL_MANUAL_CHECK_IN;

    static {
        // Static initialisers run in the order they appear in the source, so this block must stay
        // below BASE_URL and SALON_ID for both to be set when the URLs are built.
        refreshStaticVariables();
    }

    /** Rebuilds the URLs from BASE_URL and the current salon ids. */
    public static void refreshStaticVariables() {
        // Paths ending in "/", such as URL_NOTIFICATIONS, URL_GIFTCARD_IMAGES and
        // LOYALTY_SET_USER_PUNCH, leave room for a suffix. With SALON_ID 801, APPT_LIST becomes
        // BASE_URL + "wsappoinments/list/801". URLs without SALON_ID ignore salon changes.
        checkAppForceUpdate = BASE_URL + "api/check_force_update";
        ABOUT_US = BASE_URL + "wsplus/aboutus/" + SALON_ID;
        ALL_SALON_DATA_HomeFooter = BASE_URL + "wsplus/salon_data";
        APPT_ADD = BASE_URL + "wsappoinments/wsAppoinmentSaveEdit/" + SALON_ID;
        APPT_LIST = BASE_URL + "wsappoinments/list/" + SALON_ID;
        INTEGRATION_APPT_LIST = BASE_URL + "wsintegration/appointments/" + SALON_ID;
        INTEGRATION_REGISTRATION = BASE_URL + "wsintegration/register/" + SALON_ID;
        IRIS_APT = BASE_URL + "wsintegration/iris_appointments/" + SALON_ID;
        BEVARAGES = BASE_URL + "wsbeverages/list/" + SALON_ID;
        ORDER_BEVERAGE = BASE_URL + "wsbeverages/order";
        CONTACT_US = BASE_URL + "wsplus/contactus/" + SALON_ID;
        CONTACT_FORM = BASE_URL + "wsplus/contactform/" + SALON_ID;
        INTEGRATION_USERLOGIN_FORGOT_PWD = BASE_URL + "wsuserlogin/forgot_password/" + SALON_ID;
        LOYALTY_REGISTER = BASE_URL + "wsloyalty/register";
        LOYALTY_SET_USER_PUNCH = BASE_URL + "wsloyalty/set_user_punch/";
        SALON_NEWSLETTER = BASE_URL + "wsplus/newsletter/" + SALON_ID;
        SALON_URL = BASE_URL + "site/" + SALON_ID;
        SALON_INSTAGRAM_URL = BASE_URL + "site/instagram/" + SALON_ID;
        URL_ADD_GIFTCARD = BASE_URL + "wsgiftcard/add";
        URL_BOOK = BASE_URL + "online_booking_api/book";
        URL_CANCEL_BIZ_APPT = BASE_URL + "online_booking_api/cancel";
        URL_CHECK_GIFTCARD = BASE_URL + "wsgiftcard/check";
        URL_CHECK_VERSION = BASE_URL + "api/check_version/" + SALON_ID;
        URL_GIFTCARD_DETAILS = BASE_URL + "wsgiftcard/details";
        URL_GIFTCARD_DROPDOWN = BASE_URL + "wsgiftcard/dropdown/" + SALON_ID;
        URL_GIFTCARD_IMAGES = BASE_URL + "giftcard_images/";
        URL_LOTTERY_TRAIL = BASE_URL + "wslottery/trial/" + SALON_ID;
        URL_LOTTERY_CHECK = BASE_URL + "wslottery/check/" + SALON_ID;
        URL_LOTTERY_SUBMIT_WINNER = BASE_URL + "wslottery/submit_winner/" + SALON_ID;
        URL_NOTIFICATIONS = BASE_URL + "wsnotifications/list/" + SALON_ID + "/";
        URL_PAST_APPTS = BASE_URL + "wsuserlogin/past_appointments/" + SALON_ID;
        URL_PROVIDERS = BASE_URL + "online_booking_api/providers";
        URL_SERVICES = BASE_URL + "online_booking_api/services";
        URL_SCAN_AVAIL_APPTS = BASE_URL + "online_booking_api/openings";
        URL_SLC_APPTS = BASE_URL + "wsuserlogin/appointments/" + SALON_ID;
        URL_VIDEOS = BASE_URL + "wsplus/videos/" + SALON_ID;
        URL_LOCATIONS = BASE_URL + "wsplus/locations/" + SALON_ID;
        URL_LAST_MIN_APPTS = BASE_URL + "wsappoinments/last_minute/" + SALON_ID;
        URL_STAFF = BASE_URL + "wsplus/staff/" + SALON_ID;
        URL_EVENTS = BASE_URL + "wsplus/events/" + SALON_ID;
        URL_SPECIALS = BASE_URL + "wsplus/specials/" + SALON_ID;
        URL_SALON_BEACONS = BASE_URL + "wsbeacons/list/" + SALON_ID;
        URL_GIFTCARD_PAYMENT = BASE_URL + "payment/giftcard";
        URL_CLIENT_REF_INFO = BASE_URL + "wsrefer/client_ref_info/" + SALON_ID;
        URL_REF_LIST = BASE_URL + "wsrefer/ref_list/" + SALON_ID;
        URL_REFERED_LIST = BASE_URL + "wsrefer/refered_list/" + SALON_ID;
        URL_LOCATION_CHECK_IN = BASE_URL + "wsbeacons/checkin/" + SALON_ID;
        URL_MANUAL_CHECK_IN = BASE_URL + "wsbeacons/checkin/" + SALON_ID;
        // + Globals.GALLERY_ID: one gallery page of the salon (SpaHome.gallery).
        URL_GALLERY = BASE_URL + "wsplus/gallery/" + SALON_ID + "/";
        URL_SETTINGS = BASE_URL + "wsplus/settings/" + SALON_ID;
    }

    public static void log(String msg) {
        log("Globals", msg);
    }

    public static void log(Object obj, String msg) {
        // The tag is obj itself when obj is a String, otherwise its class's simple name. Prefixing
        // "" makes a null msg log as the text null.
        Log.d(obj instanceof String ? (String) obj : obj.getClass().getSimpleName(), "" + msg);
    }

    public static void logWsDetails(String url, List<NameValuePair> params, String response) {
        log("WS", "url : " + url + "\nparams : " + params + "\nresponse : " + response);
    }

    public static void savePreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to storage before returning, blocking the calling thread until the write
        // ends.
        editor.commit();
    }

    public static String loadPreferences(Context context, String key) {
        // A missing key gives "" rather than null, so callers such as bookOnline trim the result
        // without a null check.
        return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean emailValidate(String email) {
        // The address is trimmed before it is matched against Android's EMAIL_ADDRESS pattern, so
        // surrounding spaces pass. Null is rejected.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidMobile(String phone) {
        // Only digits are counted. "(555) 123-4567" keeps 10 digits and passes, while "555-1234"
        // keeps 7 and fails. There is no upper limit.
        return phone != null && phone.replaceAll("[^0-9]", "").length() >= 10;
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isTopActivity(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the front task is checked, by its full class name, so a
        // subclass does not match.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && cls.getName().equals(tasks.get(0).topActivity.getClassName());
    }

    public static <T> T getSpecificVo(String json, Class<T> cls) {
        try {
            // Any Gson failure, such as malformed JSON or a type mismatch, is printed and returned
            // as null. Gson also returns null for null or empty input, so callers must check for
            // null.
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or a date alone); null if neither fits. */
    public static Date formatDate(String value) {
        // The order matters. DateFormat.parse(String) accepts a leading match and ignores trailing
        // text, so if the date-only pattern came first it would swallow full values and drop their
        // time.
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (Exception e) {
                // try the next format
            }
        }
        return null;
    }

    public static String formatDateStr(String value, String inFmt, String outFmt) {
        try {
            // On any failure, including a null value or one that does not fit inFmt, the input
            // comes back unchanged. The result may therefore be in either format.
            return new SimpleDateFormat(outFmt, Locale.US).format(new SimpleDateFormat(inFmt, Locale.US).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    /** Positive if a is later than b, negative if earlier, 0 if equal or unparseable. */
    public static int compareDates(String a, String b) {
        // Only the leading date is read, so values that carry a time compare by day alone. Two
        // times on the same day give 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return format.parse(a).compareTo(format.parse(b));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The dialog is built but not shown, so the caller must call show(). A null listener is
     * allowed, and clicks then trigger nothing here.
     */
    public static Dialog generateIosDialog(Activity activity, String title, String msg, String pos, String neg,
                                           final CustomDialogButtonClicksListener listener) {
        return new CustomDialog(activity).title(title).message(msg)
                .positiveButton(pos, dialog -> { if (listener != null) listener.positiveButtonClick(); })
                .negativeButton(neg, dialog -> { if (listener != null) listener.negativeButtonClick(); });
    }

    /**
     * Opens online booking; a signed-out client signs in first, and the login screen then routes on to
     * BookOnline (LOGIN_TYPE 3).
     */
    public static void bookOnline(Context context) {
        Intent intent;
        // A non-blank "slc_id" preference counts as signed in.
        if (loadPreferences(context, "slc_id").trim().length() > 0) {
            intent = new Intent(context, BookOnline.class);
        } else {
            LOGIN_TYPE = 3;
            intent = new Intent(context, LOGIN_SCREEN_TYPE == 1 ? BookLogin.class : CustomLogin.class);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, and throws an exception without it.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Last-minute openings: GETs URL_LAST_MIN_APPTS off the main thread, then opens LastMinuteAppts
     * with the reply (extra "result") in a new task. It shows nothing on the given context, which may
     * be finishing right after (Botspopup).
     */
    public static class GetAvailableAppts extends android.os.AsyncTask<Void, String, String> {
        private final Context context;

        public GetAvailableAppts(Context context) {
            // The application context is kept so the task neither keeps the calling screen alive
            // nor depends on that screen once it has finished.
            this.context = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return com.fenvarix.charlespenzon.ServerMethod.postGetAvailableAppts(URL_LAST_MIN_APPTS);
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is passed on unchecked, so LastMinuteAppts may receive an empty or null
            // result.
            context.startActivity(new Intent(context, com.fenvarix.charlespenzon.LastMinuteAppts.class)
                    .putExtra("result", result).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static Dialog showAlertAndGoBackPublic(Activity activity, String title, String msg, String pos, String neg,
                                                  CustomDialogButtonClicksListener listener) {
        return generateIosDialog(activity, title, msg, pos, neg, listener);
    }

    /** The installed version as a number: versionName up to its second dot ("3.3.8" gives 3.3); 0 if unknown. */
    public static float getVersionFloat(Context context) {
        try {
            // The leading number is taken from versionName. "10" gives 10.0 and "2.0-beta" gives
            // 2.0. A name that starts with a letter, or a null name, ends in 0 through the catch.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\d+(\\.\\d+)?").matcher(name);
            return m.find() ? Float.parseFloat(m.group()) : 0f;
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Asks (title, msg; Yes/No) and on Yes opens the app's store page (market://, else the web page). */
    public static void goPlayStore(final Context context, String title, String msg) {
        // The context must be an Activity because it is cast for the dialog. Any other context
        // throws ClassCastException.
        generateIosDialog((Activity) context, title, msg, "Yes", "No", new CustomDialogButtonClicksListener() {
            @Override
            public void positiveButtonClick() {
                String pkg = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + pkg)));
                } catch (android.content.ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }

            @Override
            public void negativeButtonClick() {
            }
        }).show();
    }
}
