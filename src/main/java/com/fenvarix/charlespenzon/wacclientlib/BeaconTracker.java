/*
 * Detects nearby salon beacons and answers each match with a notification, a check-in callback or
 * a special-offer lookup. Construction checks Bluetooth and starts an async fetch of the beacon
 * list. The fetch callback stores the list and calls initializeBeacon, which connects an Estimote
 * BeaconManager and, once the service is ready, ranges one region per stored beacon. Every ranging
 * result goes to performBeaconOperations, which matches detected beacons to stored ones by major
 * and minor number and branches on the check-in flag. Once-per-day limits are kept as "yyyy/MM/dd"
 * date strings in stored preferences and compared with today's date.
 */
package com.fenvarix.charlespenzon.wacclientlib;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.utils.NotificationID;
import com.fenvarix.charlespenzon.wacclientlib.async.GetBeaconInfo;
import com.fenvarix.charlespenzon.wacclientlib.async.GetBeaconsData;
import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;
import com.fenvarix.charlespenzon.wacclientlib.pojos.BeaconData;
import com.fenvarix.charlespenzon.wacclientlib.pojos.SalonBeacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements the GetBeaconsData listener so the fetch started in init can hand the beacon list
 * back to this instance.
 */
public class BeaconTracker implements GetBeaconsData.BeaconDataReceivedListener {

    private Context context;
    /**
     * Preference keys for the last day a special offer was fetched and the last day a check-in
     * notification was shown; each holds a formatted date string compared for equality with today.
     */
    private static final String LAST_LAUNCH_DATE = "LAST_LAUNCH_DATE";
    private static final String LAST_LAUNCH_DATE_CHECKIN = "LAST_LAUNCH_DATE_CHECKIN";
    /**
     * Set only after a special-offer notification is shown in the background, and nothing here
     * clears it, so later special handling on this instance is skipped.
     */
    private boolean specialBeaconIdentified;
    private boolean enableSpecialBeacon;
    private boolean enableCheckInBeacon;
    private OnCheckInListener onCheckInListener;

    /**
     * Same as passing true: a missing Bluetooth connection is reported with a log line and a
     * toast.
     */
    public BeaconTracker(Context context) {
        init(context, true);
    }

    /**
     * Passing false suppresses the Bluetooth log and toast, for callers that have no screen to
     * show them on.
     */
    public BeaconTracker(Context context, boolean toShowToast){
        init(context, toShowToast);
    }

    /**
     * When Bluetooth is off nothing is fetched, so onBeaconDataReceived never runs and ranging
     * never starts for this instance.
     */
    private void init(Context context, boolean toShowToast) {
        this.context = context;

        // Fetch the beacons data from the API; ranging starts once it arrives
        if(LibGlobals.isBluetoothEnabled()){
            new GetBeaconsData(this.context, this).execute();
        }
        else{
            if(toShowToast) {
                LibGlobals.log(this, "Please Enable Bluetooth to detect Beacons.");
                LibGlobals.toast(this.context, "Please Enable Bluetooth to detect Beacons.");
            }
        }
    }

    @Override
    public void onBeaconDataReceived(ArrayList<SalonBeacon> beaconDataArrayList) {

        // The fetched list is wrapped with the current salon id before saving, because both
        // ranging setup and matching read the stored map back rather than this argument.
        LibGlobals.saveBeaconsDataToSp(context, new BeaconData(String.valueOf(LibGlobals.getSalonId()), beaconDataArrayList));

        // Must come after the save: the regions built when the service becomes ready are read from
        // the stored data.
        initializeBeacon();
    }

    public void enableSpecialBeacon(boolean value) {
        this.enableSpecialBeacon = value;
    }

    /**
     * The listener receives handleCheckIn only for check-in beacons matched while the app is in
     * the foreground; with a null listener those matches do nothing.
     */
    public void enableCheckInBeacon(boolean value, OnCheckInListener onCheckInListener) {
        this.enableCheckInBeacon = value;
        this.onCheckInListener = onCheckInListener;
    }

    public void initializeBeacon() {

        EstimoteSDK.initialize(context, "YOUR_ESTIMOTE_APP_ID", "YOUR_ESTIMOTE_APP_TOKEN");

        // Kept local and captured by the connect callback, which is the only place ranging is
        // started on it.
        final BeaconManager beaconManager = new BeaconManager(context);


        // Ranging needs the connected scanning service, so regions are registered only from
        // onServiceReady.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                LibGlobals.log(this, "beaconManager.connect() - onServiceReady()");
                setRangingAndMonitoring(beaconManager);
            }
        });

        try {
            // The two 2000 values are in milliseconds, for the scan period and the wait between
            // scans.
            beaconManager.setForegroundScanPeriod(2000, 2000);
            // Every ranging cycle is passed on, including ones with an empty list, which match
            // nothing but still show the custom toast.
            beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
                @Override
                public void onBeaconsDiscovered(BeaconRegion region, List<Beacon> list) {
                    performBeaconOperations(region, list);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void performBeaconOperations(BeaconRegion region, List<Beacon> list) {

        LibGlobals.log(this, "SpaHome - setRangingListener()");

        // The custom-layout toast is shown on every ranging result, before and regardless of any
        // match.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_layout, null));
        toast.show();

        LibGlobals.log(this, "onBeaconsDiscovered()");
        LibGlobals.log(this, "region : " + region);
        LibGlobals.log(this, "????? - list.size() : " + list.size());
        LibGlobals.log(this, "list : " + list);

        // The stored map is read back on every callback rather than cached in a field.
        HashMap<String, BeaconData> beaconsDataHM = LibGlobals.getBeaconsDataHM(context);

        Iterator<String> iterator = beaconsDataHM.keySet().iterator();
        while(iterator.hasNext()){
            String salonId = iterator.next();

            BeaconData beaconData = beaconsDataHM.get(salonId);

            ArrayList<SalonBeacon> salonBeaconArrayList = beaconData.getSalonBeaconArrayList();

            for(int j = 0; j < salonBeaconArrayList.size(); j++) {
                final SalonBeacon salonBeacon = salonBeaconArrayList.get(j);
                for (Beacon beacon : list) {
                    LibGlobals.log(this, "Detected Beacon : " + beacon);
                    // Stored major and minor are strings parsed on each comparison, e.g. stored
                    // "12" and "7" match a detected beacon with major 12 and minor 7; a
                    // non-numeric value throws NumberFormatException out of the listener. The
                    // region UUID is not compared here.
                    if (beacon.getMajor() == Integer.parseInt(salonBeacon.getMajor()) && beacon.getMinor() == Integer.parseInt(salonBeacon.getMinor())) {


                        LibGlobals.log(this, "???????? - Beacon Matched.");
                        LibGlobals.log(this, "region : " + region);
                        LibGlobals.log(this, "???????? - salonBeacon : " + salonBeacon);

                        LibGlobals.log(this, "enableCheckInBeacon : " + enableCheckInBeacon);

                        // Only the exact string "1" marks a check-in beacon; any other value takes
                        // the special-offer path below.
                        if (salonBeacon.getIsCheckInBeacon().equals("1")){
                            // In the background a notification is shown at most once per day; in
                            // the foreground callCheckIn runs on every matching ranging cycle.
                            if (isAppIsInBackground(context)) {

                                String checkInDate = LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE_CHECKIN);
                                String todayDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());

                                // The first notification of a day stores today's date, so later
                                // matches that day find equal strings and are skipped.
                                if(!checkInDate.equals(todayDate)) {
                                    showNotification("Have an appointment today? Open your app to check-in now!", "",
                                            beacon.getMajor(), beacon.getMinor(), salonBeacon.getIsCheckInBeacon());
                                    LibGlobals.savePreferences(context, LAST_LAUNCH_DATE_CHECKIN, new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));
                                }
                            } else {
                                callCheckIn(beacon.getMajor(), beacon.getMinor());
                            }
                        }

                        LibGlobals.log(this, "specialBeaconIdentified : " + specialBeaconIdentified);
                        LibGlobals.log(this, "enableSpecialBeacon : " + enableSpecialBeacon);

                        // The special path needs a non-check-in beacon, no earlier special
                        // notification on this instance, and enableSpecialBeacon(true).
                        if (!salonBeacon.getIsCheckInBeacon().equals("1") && !specialBeaconIdentified && enableSpecialBeacon) {
                            if (isAppIsInBackground(context)) {

                                // Read before callSpecials below writes the same key; if the order
                                // were reversed this check would see today's date and the
                                // notification would be suppressed.
                                String lastLaunchDate = LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE);
                                String todayDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());

                                if (!lastLaunchDate.equals(todayDate)) {
                                    showNotification("" + salonBeacon.getSpecialTitle(), "",
                                            beacon.getMajor(), beacon.getMinor(), salonBeacon.getIsCheckInBeacon());
                                    // Set only when the notification is actually shown, so
                                    // foreground matches leave the flag false.
                                    specialBeaconIdentified = true;
                                }
                            }

                            // Runs in foreground and background alike; the once-per-day limit is
                            // enforced inside callSpecials.
                            callSpecials(salonBeacon.getMajor(), salonBeacon.getMinor());
                        }

                    }
                }
            }
        }
    }

    private void callSpecials(String major, String minor) {
        LibGlobals.log(this, "Call Specials");

        LibGlobals.log(this, "LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE) : " + LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE));

        // If the stored date equals today nothing happens; otherwise the offer fetch starts and
        // today is saved, so at most one fetch starts per day.
        if (LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE).equals(
                new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()))) {
            LibGlobals.log(this, "Date matches. Already We Showed up Offer once today. So do nothing.");
        } else {
            new GetBeaconInfo(context, major, minor).execute();
            LibGlobals.savePreferences(context, LAST_LAUNCH_DATE, new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));
        }
    }

    private void setRangingAndMonitoring(final BeaconManager beaconManager) {

        // The raw stored string is only logged; the regions come from the parsed map below.
        String beaconDataStr = LibGlobals.loadPreferences(context, "beacons");

        LibGlobals.log(this, "setMonitor()");
        LibGlobals.log(this, "beaconDataStr : " + beaconDataStr);

        HashMap<String, BeaconData> beaconsDataHM = LibGlobals.getBeaconsDataHM(context);

            Iterator<String> iterator = beaconsDataHM.keySet().iterator();
            while(iterator.hasNext()){
                String salonId = iterator.next();

                BeaconData beaconData = beaconsDataHM.get(salonId);

                ArrayList<SalonBeacon> salonBeaconArrayList = beaconData.getSalonBeaconArrayList();

                for (int j = 0; j < salonBeaconArrayList.size(); j++) {
                    SalonBeacon salonBeacon = salonBeaconArrayList.get(j);
                    // One region per stored beacon, named by salon id, " :: " and list index, e.g.
                    // salon 7 and index 0 give "7 :: 0". Null major and minor make the region
                    // cover every beacon with that UUID, and matching narrows it later. A
                    // malformed UUID string makes UUID.fromString throw IllegalArgumentException.
                    beaconManager.startRanging(new BeaconRegion(beaconData.getSalonId() + " :: " + j,
                            UUID.fromString(salonBeacon.getProximityUUID()), null, null));
                }
            }
    }


    private void callCheckIn(int  major, int minor) {
        LibGlobals.log(this, "Call Check In");
        if (onCheckInListener != null) {

            onCheckInListener.handleCheckIn(major, minor);
        }

    }

    /**
     * Starts at true and becomes false only when a process of foreground importance lists this
     * app's package.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        //If your app is the process in foreground, then it's not in running in background
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    public interface OnCheckInListener {
        public void handleCheckIn(int major, int minor);
    }

    public void showNotification(String title, String content,
                                 int major, int minor, String isCheckIn) {

        Log.d("VRV", "show notification ");
        NotificationCompat.Builder mBuilder;

        // The notification always opens SpaHome with the beacon details
        Intent resultIntent = new Intent(context, SpaHome.class);
            // Extras are passed as strings, e.g. major 5 becomes "5", and the check-in flag as
            // given.
            resultIntent.putExtra("lmajor", "" + major);
            resultIntent.putExtra("lminor", "" + minor);
            resultIntent.putExtra("ischeckin", "" + isCheckIn);

        PendingIntent resultPendingIntent;
        // Each notice gets its own id, used as the request code too, so each opens with its own extras.
        int notificationId = NotificationID.getID();

        // Android 12 and later need an explicit mutability flag, so the intent is immutable there;
        // older versions use FLAG_UPDATE_CURRENT instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.drawable.icon);


        mBuilder.setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        mBuilder.setContentIntent(resultPendingIntent);

        // The title is used as both the collapsed text and the expanded big text.
        mBuilder.setContentText(title);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));

        // The builder names "channel-01"; from Android O the channel must exist before notify, so
        // it is created on those versions.
        mBuilder.setChannelId("channel-01");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            String channelId = "channel-01";

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH
            );
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
