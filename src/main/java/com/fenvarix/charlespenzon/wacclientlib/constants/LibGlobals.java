/*
 * Gives the client library the app's settings and helpers. The static fields copy values from
 * Globals once, when this class is first loaded. The helper methods pass their work on to Globals,
 * NetworkGlobals or Utils. The beacon methods keep every salon's BeaconData as a single JSON map
 * in the "beacons" preference. saveBeaconsDataToSp reads that map through getBeaconsDataHM,
 * changes one entry and writes the whole map back.
 */
package com.fenvarix.charlespenzon.wacclientlib.constants;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;
import com.fenvarix.charlespenzon.wacclientlib.pojos.BeaconData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;

/**
 * The library's view of the app's settings: the same salon, device token and backend as Globals.
 */
public class LibGlobals {

    /**
     * These copies are taken at class load, so a later change to Globals.SALON_ID or
     * Globals.RegistrationId is not seen here; getSalonId reads the live value instead.
     */
    public static int SALON_ID = Globals.SALON_ID;
    public static String RegistrationId = Globals.RegistrationId;
    public static boolean Is_Category;

    public static String APPT_ADD = Globals.APPT_ADD;
    public static String APPT_LIST = Globals.APPT_LIST;
    public static String INTEGRATION_APPT_LIST = Globals.INTEGRATION_APPT_LIST;
    public static String INTEGRATION_REGISTRATION = Globals.INTEGRATION_REGISTRATION;
    public static String IRIS_APT = Globals.IRIS_APT;
    /**
     * Each URL is fixed when the class loads from BASE_URL, a path and the salon id, for example
     * BASE_URL + "wsbeacons/info/" + SALON_ID.
     */
    public static String INTEGRATION_USERLOGIN = Globals.BASE_URL + "wsintegration/userlogin/" + Globals.SALON_ID;
    public static String URL_PRODUCTS_USER_LOGIN = Globals.BASE_URL + "wsproducts/userlogin/" + Globals.SALON_ID;
    public static String PROD_REGISTER = Globals.BASE_URL + "wsproducts/register/" + Globals.SALON_ID;
    public static String GET_BEACON_INFO = Globals.BASE_URL + "wsbeacons/info/" + Globals.SALON_ID;

    public static void log(Object obj, String msg) {
        Globals.log(obj, msg);
    }

    public static void logWsDetails(String url, List<NameValuePair> params, String response) {
        Globals.logWsDetails(url, params, response);
    }

    public static Dialog generateIosDialog(Activity activity, String title, String msg, String pos, String neg,
                                           CustomDialogButtonClicksListener listener) {
        return Globals.generateIosDialog(activity, title, msg, pos, neg, listener);
    }

    public static boolean haveInternet(Context context) {
        return NetworkGlobals.haveInternet(context);
    }

    public static String loadPreferences(Context context, String key) {
        return Globals.loadPreferences(context, key);
    }

    public static void savePreferences(Context context, String key, String value) {
        Globals.savePreferences(context, key, value);
    }

    public static void toast(Context context, String message) {
        Utils.toast(context, message);
    }

    public static int getSalonId() {
        return Globals.SALON_ID;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device with no Bluetooth, and that case is counted
        // as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /** Stores a salon's beacons under its id in the "beacons" preference. */
    public static void saveBeaconsDataToSp(Context context, BeaconData beaconData) {
        HashMap<String, BeaconData> beaconsDataHM = getBeaconsDataHM(context);
        // put replaces any earlier entry with the same salon id and keeps the entries of other
        // salons.
        beaconsDataHM.put(beaconData.getSalonId(), beaconData);
        savePreferences(context, "beacons", new Gson().toJson(beaconsDataHM));
    }

    /** The stored beacons of every salon, keyed by salon id; empty when none are stored. */
    public static HashMap<String, BeaconData> getBeaconsDataHM(Context context) {
        // Gson returns null for a null or empty string, so when nothing has been stored the
        // fallback returns a new empty map rather than null.
        HashMap<String, BeaconData> beaconsDataHM = new Gson().fromJson(loadPreferences(context, "beacons"),
                new TypeToken<HashMap<String, BeaconData>>() { }.getType());
        return beaconsDataHM != null ? beaconsDataHM : new HashMap<String, BeaconData>();
    }
}
