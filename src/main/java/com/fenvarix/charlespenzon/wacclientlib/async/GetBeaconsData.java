package com.fenvarix.charlespenzon.wacclientlib.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.LibServerMethod;
import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;
import com.fenvarix.charlespenzon.wacclientlib.pojos.SalonBeacon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the salon's beacons off the main thread and hands them to the listener on the main
 * thread. The reply is {"status": true, "data": [beacon, ...]}, each beacon read with Gson into a
 * SalonBeacon. A failed request, a false status or an unreadable reply reaches no listener.
 */
public class GetBeaconsData extends AsyncTask<Void, String, String> {

    private Context context;
    private BeaconDataReceivedListener beaconDataReceivedListener;

    public GetBeaconsData(Context context, BeaconDataReceivedListener beaconDataReceivedListener) {
        this.context = context;
        this.beaconDataReceivedListener = beaconDataReceivedListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return LibServerMethod.getSourceCode(Globals.URL_SALON_BEACONS);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        LibGlobals.log(this, "result : " + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getBoolean("status")) {
                ArrayList<SalonBeacon> salonBeacons = new Gson().fromJson(jsonObject.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<SalonBeacon>>() { }.getType());
                beaconDataReceivedListener.onBeaconDataReceived(salonBeacons);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BeaconDataReceivedListener {
        void onBeaconDataReceived(ArrayList<SalonBeacon> salonBeaconArrayList);
    }
}
