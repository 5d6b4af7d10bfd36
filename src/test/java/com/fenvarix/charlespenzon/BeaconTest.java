/*
 * Tests beacon ranging on SpaHome, parsing of Estimote Remote Location packets, and the client
 * library's permission request. Beacons are put "in range" by adding them to the static
 * BeaconManager.beaconsInRange set, which is cleared after each test so it never leaks into the
 * next. Ranging runs on a timer, so waitRanging moves the main looper's clock forward on each poll
 * instead of only running tasks that are already due. Each test enables Bluetooth and stores a
 * signed-in client before any screen starts. The notification tests then read the posted
 * notifications and the intents inside them, and launch SpaHome from those intents to check what
 * each beacon passes on.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.scanning_plugin.packet_provider.EstimoteRemoteLocationPacket;
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteRemoteLocationParser;
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult;
import com.fenvarix.charlespenzon.constants.Globals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.BufferUnderflowException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

public class BeaconTest extends AppTestBase {

    /**
     * Every beacon the tests put in range carries this UUID; major and minor then separate the
     * ones the app reacts to from the ones it ignores.
     */
    static final UUID SALON_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    /**
     * Compared in full with the notification's EXTRA_TEXT and with the offer dialog's title, so it
     * must match the server's text exactly.
     */
    static final String SPECIAL = "20% off all hair care products today";
    static final String CHECK_IN_NOTICE = "Have an appointment today? Open your app to check-in now!";

    /**
     * The application context, shared by preferences, the notification manager and the activity
     * manager below.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void bluetoothOnAndSignedIn() {
        // Ranging needs an enabled adapter, so Bluetooth is switched on in the shadow before any
        // screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // slc_id and client_id together stand for a signed-in client; BookingTest also uses id 42
        // for the signed-in client.
        Globals.savePreferences(ctx, "slc_id", "42");
        Globals.savePreferences(ctx, "client_id", "42");
    }

    @After
    public void outOfRange() {
        // beaconsInRange is static, so without this the beacons of one test would still be in
        // range in the next.
        BeaconManager.beaconsInRange.clear();
    }

    /** Runs the main looper, moving the clock on (ranging is timed), until the condition holds. */
    static void waitRanging(java.util.function.BooleanSupplier condition) {
        // waitFor only runs tasks already due; advancing 500 ms of looper time on each poll lets
        // timed ranging callbacks fire. The 10-second limit counts real time, so simulated time
        // can run much further.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    List<Notification> notifications() {
        // Every notification posted so far in this test, read from the shadow NotificationManager.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Notification withText(List<Notification> list, String text) {
        for (Notification n : list) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // never matches.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        // The failure reports only how many notifications there were, not their texts.
        throw new AssertionError("no notification " + text + " in " + list.size());
    }

    static String alertMessage() {
        // Waits until the newest dialog has a tv_message view, which the app's own alert layout
        // has; dialogs without it keep the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** App in the background: notices for the salon's beacons, each opening home with its own beacon. */
    @Test
    public void beaconNotificationsOpenHomeWithTheirBeacon() {
        // A process list holding only this package, at cached importance, makes the app find
        // itself in the background, so beacons give notifications instead of dialogs.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.pkgList = new String[] {ctx.getPackageName()};
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        // Major 100 with minors 1 and 2 are the two beacons the app acts on; the assertions below
        // show minor 1 is check-in and minor 2 is the special.
        BeaconManager.beaconsInRange.add(new Beacon(SALON_UUID, 100, 1));
        BeaconManager.beaconsInRange.add(new Beacon(SALON_UUID, 100, 2));
        BeaconManager.beaconsInRange.add(new Beacon(SALON_UUID, 300, 9)); // not one of the salon's

        // Launching SpaHome starts ranging; the waits below keep advancing the clock until both
        // notices are posted.
        SpaHome home = launch(SpaHome.class, new Intent(ctx, SpaHome.class));
        waitRanging(() -> notifications().size() >= 2);
        // The specials beacon's info is fetched and shown in the offer popup.
        waitRanging(() -> ShadowDialog.getLatestDialog() != null);
        // The special beacon also yields an offer popup, whose title is the special's text fetched
        // from the server.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(SPECIAL, ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        // Further scans add no notices: the special once per tracker, the check-in once a day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A copy, so that notifications posted later do not change the list being checked.
        List<Notification> shown = new ArrayList<>(notifications());
        // Exactly two: the beacon with major 300 gave none, and the ten extra seconds of scans
        // added no repeats.
        assertEquals(2, shown.size());

        // getSavedIntent unwraps the PendingIntent, so the test can launch the very intent a tap
        // on the notice would start.
        Intent special = shadowOf(withText(shown, SPECIAL).contentIntent).getSavedIntent();
        assertEquals(SpaHome.class.getName(), special.getComponent().getClassName());
        SpaHome fromSpecial = launch(SpaHome.class, special);
        // The beacon's major and minor reach SpaHome as strings; ischeckin "0" marks the special
        // rather than a check-in.
        assertEquals("100", fromSpecial.lmajor);
        assertEquals("2", fromSpecial.lminor);
        assertEquals("0", fromSpecial.ischeckin);

        Intent checkIn = shadowOf(withText(shown, CHECK_IN_NOTICE).contentIntent).getSavedIntent();
        SpaHome fromCheckIn = launch(SpaHome.class, checkIn);
        assertEquals("1", fromCheckIn.lminor);
        // ischeckin "1" makes this launch check the client in, which the welcome alert confirms.
        assertEquals("1", fromCheckIn.ischeckin);
        assertEquals("Welcome Ann! You are checked in.", alertMessage());
    }

    /** App in front: a check-in beacon checks the signed-in client in, once a day. */
    @Test
    public void checkInBeaconChecksClientInOnceADay() {
        // With no process list set up, the app stays in the foreground, so the check-in beacon
        // shows a dialog and posts no notice.
        BeaconManager.beaconsInRange.add(new Beacon(SALON_UUID, 100, 1));
        launch(SpaHome.class, new Intent(ctx, SpaHome.class));
        waitRanging(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Welcome Ann! You are checked in.", alertMessage());
        assertEquals(0, notifications().size());

        // Clears Robolectric's latest dialog, so the next wait is for a new dialog rather than
        // seeing the first one again.
        ShadowDialog.reset();
        // A second launch on the same day is refused, so the once-a-day record outlives the first
        // activity.
        launch(SpaHome.class, new Intent(ctx, SpaHome.class));
        waitRanging(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("You are already checked in today.", alertMessage());
    }

    /** A scan result whose record carries the Estimote service data (UUID 0xFE9A) given. */
    static EstimoteScanResult scanResult(byte[] serviceData) {
        // Builds a raw BLE advertisement, which is a list of length-prefixed structures, and
        // parses it with ScanRecord as a device would receive it.
        byte[] record;
        if (serviceData == null) {
            // A flags structure alone: length 2 covers the type byte and one value byte, so the
            // record has no service data.
            record = new byte[] {2, 1, 6}; // flags only
        } else {
            record = new byte[serviceData.length + 4];
            // The length byte counts the type and the two UUID bytes as well as the data; 15 data
            // bytes give a length of 18 in a 19-byte record.
            record[0] = (byte) (serviceData.length + 3);
            record[1] = 0x16; // service data, 16-bit UUID
            // A 16-bit UUID is written low byte first, so 0x9a then 0xfe reads as 0xFE9A.
            record[2] = (byte) 0x9a;
            record[3] = (byte) 0xfe;
            System.arraycopy(serviceData, 0, record, 4, serviceData.length);
        }
        // The MAC address, RSSI and timestamp given here are read back from the parsed packet.
        return new EstimoteScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                -55, ScanRecord.parseFromBytes(record), 123456789L);
    }

    /** The Remote Location packet parser, on a valid and on invalid packets. */
    @Test
    public void parserReadsRemoteLocationPacket() {
        EstimoteRemoteLocationParser parser = new EstimoteRemoteLocationParser();
        // The assertions show the layout: one leading byte, a big-endian device id (0x12, 0x34
        // gives 0x1234), then 5-byte records of a 4-byte short id and an RSSI byte read as
        // negative (60 gives -60).
        EstimoteRemoteLocationPacket p = parser.parse(scanResult(new byte[] {
                0x0b, 0x12, 0x34,
                0x01, 0x02, 0x03, 0x04, 60,
                0x0a, 0x0b, 0x0c, 0x0d, 80,
                0x77, 0x77})); // a tail shorter than a record is dropped
        assertEquals(0x1234, p.getDeviceId());
        // The data is 15 bytes: 3 of header, two whole 5-byte records, and a 2-byte tail that
        // yields no third record.
        assertEquals(2, p.getHeardPackets().size());
        assertEquals("01020304", p.getHeardPackets().get(0).getShortIdentifier());
        assertEquals(-60, p.getHeardPackets().get(0).getRssi());
        assertEquals("0a0b0c0d", p.getHeardPackets().get(1).getShortIdentifier());
        assertEquals(-80, p.getHeardPackets().get(1).getRssi());
        assertEquals("AA:BB:CC:DD:EE:FF", p.getMacAddress().getAddress());
        assertEquals(-55, p.getRssi());
        assertEquals(123456789L, p.getTimestamp());

        // Too short for a device id, and no Estimote service data at all.
        assertThrows(BufferUnderflowException.class, () -> parser.parse(scanResult(new byte[] {0x0b, 0x12})));
        // With no 0xFE9A service data in the record, the parser fails with a NullPointerException
        // rather than returning null.
        assertThrows(NullPointerException.class, () -> parser.parse(scanResult(null)));
    }

    /** A screen on the client library's permission base, asking for location as beacon ranging needs. */
    public static class Asker extends com.fenvarix.charlespenzon.wacclientlib.DynamicPermissionsActivity {
        /**
         * Set only by the listener that requestDynamicPermissions calls once every requested
         * permission is granted.
         */
        boolean granted;

        void ask() {
            // A LinkedHashSet keeps the permissions in insertion order, so the request lists them
            // as given.
            requestDynamicPermissions(new LinkedHashSet<>(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION)),
                    () -> granted = true);
        }
    }

    @Test
    public void libraryPermissionsGrantedInTheSystemDialogReachTheListener() {
        // setup() runs create, start and resume, so the activity can request permissions.
        Asker asker = Robolectric.buildActivity(Asker.class).setup().get();
        asker.ask();
        // The shadow records the request instead of showing the system dialog; its code and
        // permissions are replayed below.
        ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The grant is also made on the application, so a later permission check agrees with the
        // result passed in next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers the system's reply by hand, as a tap on "Allow" would.
        asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(asker.granted);
    }
}
