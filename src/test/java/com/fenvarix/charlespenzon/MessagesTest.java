/*
 * Drives the message list and last-minute openings through Robolectric, starting each scenario
 * from the SpaHome screen. The helpers chain together: home launches the home screen, and
 * openMessages clicks its messages button and waits until the list has rows or an alert shows. row
 * finds a list entry by its title text, and tap clicks that entry and returns the intent of the
 * screen it started, which assertOpens checks by class. Globals.RegistrationId is the device id
 * that StubServer.addNotification targets; it is set before each test and reset afterwards, along
 * with the static savedActivities collection. signIn stores an slc_id preference, and later taps
 * in the same test expect the signed-in routes, so the order of steps inside a test matters.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.events.EventsList;
import com.fenvarix.charlespenzon.giftcards.GiftcardMain;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyMain;
import com.fenvarix.charlespenzon.loyalty.LoyaltyRegister;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.reviews.ReviewDetail;
import com.fenvarix.charlespenzon.webview.WebviewLoad;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The messages list, acting on a message, and last-minute openings. */
public class MessagesTest extends AppTestBase {

    /**
     * Runs before each test, so message lookups go out under the same device id that the tests add
     * notifications for.
     */
    @Before
    public void device() {
        Globals.RegistrationId = "device-test-1";
    }

    @After
    public void noDevice() {
        // These fields are static, so they are reset here to keep one test's device id and saved
        // screens out of the next test.
        Globals.RegistrationId = "";
        Globals.savedActivities.clear();
    }

    static SpaHome home() {
        // Each call launches a new home screen with an explicit intent, so every caller works on
        // its own instance.
        return launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
    }

    /** SpaHome "Messages", with the list loaded or its alert shown. */
    static Messages openMessages() {
        SpaHome home = home();
        // The click only records a start request; launch then builds the Messages screen from the
        // intent that nextStarted returns.
        home.findViewById(R.id.home_messages).performClick();
        Messages messages = launch(Messages.class, nextStarted(home));
        ListView list = messages.findViewById(R.id.messageList);
        // The list loads asynchronously, so this waits for either outcome, a filled adapter or an
        // alert, and leaves it to the caller to check which one happened.
        waitFor(() -> list.getAdapter().getCount() > 0 || alert() != null);
        return messages;
    }

    /** The showing alert (CustomDialog), or null. */
    static Dialog alert() {
        // ShadowDialog keeps the latest dialog created; returning null for a dismissed dialog or
        // one of another class is what lets waitFor poll until a CustomDialog is actually showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof CustomDialog && d.isShowing() ? d : null;
    }

    static String text(View root, int id) {
        // Assumes the id exists under root and is a TextView; otherwise the lookup or the cast
        // throws instead of returning a default.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row the list shows for the message of this type. */
    static View row(Activity screen, String type) {
        ListView list = screen.findViewById(R.id.messageList);
        // Each row is inflated through getView with a null convertView, so no layout pass is
        // needed, and the first row whose title matches is returned; titles are type codes such as
        // "12" or names such as "Specials".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.message_title).equals(type)) return row;
        }
        // Throwing AssertionError makes a missing message fail the test the same way a failed
        // assert does.
        throw new AssertionError("no message of type " + type);
    }

    /** Taps the message of this type and returns the screen it starts. */
    static Intent tap(Messages messages, String type) {
        // Assumes the click starts exactly one screen; the Messages list stays in place, so the
        // same instance can be tapped again.
        row(messages, type).performClick();
        return nextStarted(messages);
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // Requires an explicit intent, because getComponent() is null otherwise and the call
        // throws; the fully qualified class names are compared.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Signs in as Ann on the login screen the app opened. */
    static BookLogin signIn(Intent login) {
        assertOpens(BookLogin.class, login);
        BookLogin screen = launch(BookLogin.class, login);
        ((EditText) screen.findViewById(R.id.emailEt)).setText("ann@client.test");
        ((EditText) screen.findViewById(R.id.passwordEt)).setText("secret1");
        // On the login screen, the button with the id register is the one that submits the
        // sign-in.
        screen.findViewById(R.id.register).performClick();
        // Sign-in counts as complete once the stored slc_id preference is non-empty.
        waitFor(() -> Globals.loadPreferences(screen, "slc_id").length() > 0);
        return screen;
    }

    @Test
    public void listShowsTheDevicesAndLoyaltyMessagesWithQrCodes() {
        // Join the loyalty program as Ann (loyalty user 71), whose messages then join the device's.
        SpaHome home = home();
        home.findViewById(R.id.home_loyalty).performClick();
        LoyaltyMain card = launch(LoyaltyMain.class, nextStarted(home));
        LoyaltyRegister join = launch(LoyaltyRegister.class, nextStarted(card));
        ((EditText) join.findViewById(R.id.user_name)).setText("Ann Tester");
        ((EditText) join.findViewById(R.id.user_email)).setText("ann@client.test");
        join.findViewById(R.id.register).performClick();
        // Waits for the join alert so that registration has finished before the messages are
        // fetched.
        waitFor(() -> alert() != null);

        Messages messages = openMessages();
        ListView list = messages.findViewById(R.id.messageList);
        // The count of three covers the device's own messages plus those that appear after the
        // loyalty join.
        assertEquals(3, list.getAdapter().getCount());
        View voucher = row(messages, "12");
        assertEquals("Here is your $10 voucher.", text(voucher, R.id.message_desc));
        assertEquals("2024-03-02 09:30:00", text(voucher, R.id.textdate));
        assertEquals("Redeemed: No", text(voucher, R.id.redeemed));
        // The voucher rows show a QR image and a redeemed line, while the welcome row below hides
        // both (GONE).
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.qrcodeimage).getVisibility());
        View reward = row(messages, "Specials");
        assertEquals("Your loyalty reward voucher.", text(reward, R.id.message_desc));
        assertEquals("Redeemed: Yes", text(reward, R.id.redeemed));
        View welcome = row(messages, "5");
        assertEquals("Welcome to Example Salon!", text(welcome, R.id.message_desc));
        assertEquals(View.GONE, welcome.findViewById(R.id.qrcodeimage).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.redeemed).getVisibility());

        // Tapping the QR image opens a dialog whose title carries the code after a leading
        // newline; its OK button dismisses it.
        voucher.findViewById(R.id.qrcodeimage).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("\n QR Code : QR-5551", text(qr.getWindow().getDecorView(), R.id.tv_title));
        qr.findViewById(R.id.btn_ok).performClick();
        assertFalse(qr.isShowing());
    }

    /** Without a push token the device is known by its own id: its messages show, another device's do not. */
    @Test
    public void withoutAPushTokenTheDevicesOwnMessagesShow() {
        // With the push token empty, the app falls back to the secure Android id set on the next
        // line.
        Globals.RegistrationId = "";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7d3b4a60");
        StubServer.addNotification("5f2a9c1e7d3b4a60", "Specials", "For this phone");
        StubServer.addNotification("8e4b0d6a2c9f1e37", "Events", "For another phone");
        Messages messages = openMessages();
        // Only one of the two notifications is addressed to this id, so exactly one row is
        // expected.
        assertEquals(1, ((ListView) messages.findViewById(R.id.messageList)).getAdapter().getCount());
        assertEquals("For this phone", text(row(messages, "Specials"), R.id.message_desc));
    }

    @Test
    public void noMessagesClosesTheList() {
        // An id with no notifications makes the list load empty, so openMessages returns with the
        // alert showing.
        Globals.RegistrationId = "device-without-messages";
        Messages messages = openMessages();
        Dialog alert = alert();
        assertEquals("No messages found", text(alert.getWindow().getDecorView(), R.id.tv_message));
        // Confirming the alert finishes the Messages screen rather than leaving an empty list
        // open.
        alert.findViewById(R.id.tv_ok).performClick();
        assertTrue(messages.isFinishing());
    }

    @Test
    public void tappingAMessageActsByItsType() {
        // Adds one notification per type; rows "12" and "5" are tapped below without being added
        // here, so they must already be listed for this device or row() throws.
        for (String type : new String[]{"1", "Specials", "Appointments", "6", "Events", "Last minute appts", "11", "13", "17"}) {
            StubServer.addNotification("device-test-1", type, "About " + type);
        }
        Messages messages = openMessages();

        // Each tap starts one screen chosen by the row's type; types arrive either as numeric
        // codes or as names.
        assertOpens(ReviewDetail.class, tap(messages, "1"));
        Intent specials = tap(messages, "Specials");
        assertOpens(WebviewLoad.class, specials);
        assertEquals("Specials", specials.getStringExtra("title"));
        // Specials opens the generic web viewer, passing the Globals.URL_SPECIALS constant in the
        // url extra.
        assertEquals(Globals.URL_SPECIALS, specials.getStringExtra("url"));
        // While signed out, Appointments leads to the login screen instead of the list.
        assertOpens(BookLogin.class, tap(messages, "Appointments"));
        assertOpens(ScratchOff.class, tap(messages, "6"));
        assertOpens(EventsList.class, tap(messages, "Events"));
        assertOpens(LastMinuteAppts.class, tap(messages, "Last minute appts"));
        assertOpens(ReferMain2.class, tap(messages, "11"));
        assertOpens(GiftcardMain.class, tap(messages, "12"));
        assertOpens(LoyaltyRegister.class, tap(messages, "13"));
        assertOpens(BookOnline.class, tap(messages, "17"));

        // Type "5" starts no screen; it shows a Customer Alert dialog with the message text.
        row(messages, "5").performClick();
        Dialog alert = alert();
        assertEquals("Customer Alert", text(alert.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Welcome to Example Salon!", text(alert.getWindow().getDecorView(), R.id.tv_message));
    }

    @Test
    public void appointmentsWhenSignedInAndTheGiftCardPage() {
        StubServer.addNotification("device-test-1", "Appointments", "Your appointments");
        // Gives the setting a relative path; the wait below makes sure the preference is stored
        // before "12" is tapped.
        StubServer.setSetting("801", "giftcard_url", "pages/giftcards");
        Messages messages = openMessages();
        waitFor(() -> Globals.loadPreferences(messages, "giftcard_url").length() > 0);

        // The first tap goes to login while signed out; once signed in, the same message opens
        // AppointmentList.
        signIn(tap(messages, "Appointments"));
        assertOpens(AppointmentList.class, tap(messages, "Appointments"));
        // With giftcard_url set, type "12" opens the web viewer at the stub server's base plus the
        // relative path, instead of the GiftcardMain screen seen in tappingAMessageActsByItsType.
        Intent giftCards = tap(messages, "12");
        assertOpens(WebviewLoad.class, giftCards);
        assertEquals("Gift Cards", giftCards.getStringExtra("title"));
        assertEquals("http://127.0.0.1:8765/pages/giftcards", giftCards.getStringExtra("url"));
    }

    @Test
    public void lastMinuteOpeningsAreListedAndBooked() throws Exception {
        StubServer.addNotification("device-test-1", "Last minute appts", "Openings today");
        Messages messages = openMessages();
        Intent openings = tap(messages, "Last minute appts");
        // The openings intent carries the server response as a JSON string extra named "result";
        // the first opening is read here to build the expected row text.
        JSONObject first = new JSONObject(openings.getStringExtra("result")).getJSONArray("openings").getJSONObject(0);
        LastMinuteAppts list = launch(LastMinuteAppts.class, openings);
        ListView rows = list.findViewById(R.id.last_minute_list);
        View row = rows.getAdapter().getView(0, null, rows);
        // cmstarttime is in HHmm form and is shown as hh:mm a, so for example "1430" becomes
        // "02:30 PM".
        String time = Globals.formatDateStr(first.getString("cmstarttime"), "HHmm", "hh:mm a");
        assertTrue(text(row, R.id.date_time).endsWith("\n" + time));
        assertEquals(first.getString("service") + " with " + first.getString("employee"), text(row, R.id.service));
        // The displayed price drops ".00", so for example "45.00" shows as "45"; replace removes
        // every occurrence of it.
        assertEquals(first.getString("m_display_price").replace(".00", ""), text(row, R.id.price));

        // Signed out: the booking flow signs in first and goes on to online booking.
        row.findViewById(R.id.bookBtn).performClick();
        // signIn returns the login screen, and the next screen it starts is expected to be
        // BookOnline.
        BookLogin login = signIn(nextStarted(list));
        assertOpens(BookOnline.class, nextStarted(login));

        // The second press, now signed in, books the opening directly and shows a confirmation
        // alert; its OK finishes the openings list.
        row.findViewById(R.id.bookBtn).performClick();
        waitFor(() -> alert() != null);
        Dialog booked = alert();
        assertTrue(text(booked.getWindow().getDecorView(), R.id.tv_message).startsWith("Your appointment is booked for "));
        booked.findViewById(R.id.tv_ok).performClick();
        assertTrue(list.isFinishing());

        // The same opening from a list opened before is taken now.
        LastMinuteAppts stale = launch(LastMinuteAppts.class, openings);
        ListView staleRows = stale.findViewById(R.id.last_minute_list);
        // A list launched from the earlier intent still offers the booked slot, and booking it
        // again gets the unavailable message.
        staleRows.getAdapter().getView(0, null, staleRows).findViewById(R.id.bookBtn).performClick();
        waitFor(() -> alert() != null);
        assertEquals("This time is no longer available. Please choose another opening.",
                text(alert().getWindow().getDecorView(), R.id.tv_message));

        // Stored: the confirmed appointments (message type "4") list it.
        Messages again = openMessages();
        // Type "4" opens MillList; its adapter arrives asynchronously, which is why the wait also
        // checks for null.
        MillList confirmed = launch(MillList.class, tap(again, "4"));
        ListView appts = confirmed.findViewById(R.id.androidlist);
        waitFor(() -> appts.getAdapter() != null && appts.getAdapter().getCount() > 0);
        // ddate goes from yyyy-MM-dd to dd MMM, yyyy, so "2024-03-02" with time "02:30 PM" gives
        // "02 Mar, 2024 02:30 PM".
        String day = Globals.formatDateStr(first.getString("ddate"), "yyyy-MM-dd", "dd MMM, yyyy");
        boolean listed = false;
        for (int i = 0; i < appts.getAdapter().getCount(); i++) {
            View appt = appts.getAdapter().getView(i, null, appts);
            // The |= keeps the flag true once any row matches both the service and the date-time.
            listed |= text(appt, R.id.make).equals(first.getString("service"))
                    && text(appt, R.id.date).equals(day + " " + time);
        }
        assertTrue(listed);
    }
}
