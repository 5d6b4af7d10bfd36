package com.estimote.coresdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Estimote SDK's beacon manager, which no registry serves. Beacons are a device,
 * so there is no radio here: the beacons "in range" are the ones a test or setting puts into the
 * static list beaconsInRange. connect() reports the service ready on the main thread. While
 * ranging, at the end of every scan period (then after the wait time, again and again) the ranging
 * listener gets, on the main thread, once per ranged region, the beacons in range that the region
 * matches (possibly none). Scanning stops once the context it was made with is a destroyed
 * Activity.
 */
public class BeaconManager {

    /** The beacons in range of the device; add or remove them to move the device around. */
    public static final List<Beacon> beaconsInRange = new CopyOnWriteArrayList<Beacon>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconRegion> rangedRegions = new ArrayList<BeaconRegion>();
    private long scanPeriodMillis = 1000;
    private long waitTimeMillis = 0;
    private BeaconRangingListener rangingListener;
    private boolean scanScheduled;

    public BeaconManager(Context context) {
        this.context = context;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    public void setRangingListener(BeaconRangingListener listener) {
        this.rangingListener = listener;
    }

    public void startRanging(BeaconRegion region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        if (!scanScheduled) {
            scanScheduled = true;
            handler.postDelayed(scanCycle, scanPeriodMillis);
        }
    }

    private final Runnable scanCycle = new Runnable() {
        @Override
        public void run() {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                scanScheduled = false;
                return;
            }
            for (BeaconRegion region : new ArrayList<BeaconRegion>(rangedRegions)) {
                List<Beacon> found = new ArrayList<Beacon>();
                for (Beacon beacon : beaconsInRange) {
                    if (region.contains(beacon)) {
                        found.add(beacon);
                    }
                }
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, found);
                }
            }
            handler.postDelayed(this, Math.max(1, scanPeriodMillis + waitTimeMillis));
        }
    };

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }
}
