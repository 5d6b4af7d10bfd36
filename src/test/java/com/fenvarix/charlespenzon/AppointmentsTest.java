/*
 * Robolectric tests that sign a client in, open the appointment and beverage screens, and check
 * what those screens show and do against the data StubServer holds after each reset. Screens are
 * opened by reading the intent a screen started, with nextStarted, and passing it to launch,
 * because Robolectric only records started activities. waitFor polls the main looper until lists
 * fill or dialogs appear, since the screens fetch their rows in the background. Sign-in, dialog
 * and alert helpers come from AccountTest. Server state and login state are both reset before
 * every test, so each test can expect the same rows.
 */
package com.fenvarix.charlespenzon;

import static com.fenvarix.charlespenzon.AccountTest.alert;
import static com.fenvarix.charlespenzon.AccountTest.alertDialog;
import static com.fenvarix.charlespenzon.AccountTest.home;
import static com.fenvarix.charlespenzon.AccountTest.message;
import static com.fenvarix.charlespenzon.AccountTest.open;
import static com.fenvarix.charlespenzon.AccountTest.signIn;
import static com.fenvarix.charlespenzon.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.integration.ApptDesc;
import com.fenvarix.charlespenzon.integration.BevarageList;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.CheckAllAppts;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.integration.NewAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.StubServer;

/** Upcoming and past appointments (search, calendar, details, cancel), beverages. */
public class AppointmentsTest extends AppTestBase {

    @Before
    public void defaults() {
        // Clears whatever sign-in an earlier test left, so every test reaches the login screen the
        // same way.
        AccountTest.resetLoginState();
    }

    static String text(View parent, int id) {
        // A missing id gives a NullPointerException and a non-TextView a ClassCastException;
        // either one fails the test at this point.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The seeded appointment's day, daysFromToday away, at the given hour, as the list shows it. */
    static String shown(int daysFromToday, int hour) {
        // Uses the JVM's default locale, so month names and the AM/PM marker follow it; a 12-hour
        // clock means hour 11 prints as "11:00 AM" and hour 14 as "02:00 PM", with a two-digit day
        // and a short month before it.
        return new SimpleDateFormat("dd MMM, yyyy hh:mm a").format(at(daysFromToday, hour).getTime());
    }

    static Calendar at(int daysFromToday, int hour) {
        // Starts from now, so every expected date moves with the day the tests run.
        Calendar c = Calendar.getInstance();
        // add() carries over month and year ends, and a negative count goes back, as in at(-30,
        // 10) for the past appointment.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are zeroed so that getTimeInMillis equals the calendar intent's
        // beginTime extra exactly.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Covers one upcoming appointment from list row through search, calendar intent and details to
     * cancellation.
     */
    @Test
    public void upcomingAppointmentsSearchAddToCalendarDetailsAndCancel() {
        SpaHome home = home();
        // signIn returns the intent sign-in started; launching it as NewAccount gives the
        // upcoming-appointments list.
        NewAccount list = launch(NewAccount.class, signIn(home));
        ListView rows = list.findViewById(R.id.androidlist);
        // The list fills from a background request, so the test polls until the single stored
        // upcoming appointment is shown.
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Men's Haircut", text(row, R.id.make));
        // The stored appointment is 10 days ahead at 11:00, so the row's date must match shown(10,
        // 11).
        assertEquals(shown(10, 11), text(row, R.id.date));
        assertEquals("Professional : Ann Lee", text(row, R.id.desc));

        EditText search = list.findViewById(R.id.millSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // A query matching no service empties the list; the filter runs on text changes, so no
        // button press is needed.
        search.setText("colour");
        waitFor(() -> rows.getChildCount() == 0);
        // The lower-case query still finds "Men's Haircut", so the filter ignores case.
        search.setText("haircut");
        waitFor(() -> rows.getChildCount() == 1);

        // Add to calendar: a calendar event at the salon's address.
        rows.getChildAt(0).findViewById(R.id.addappt).performClick();
        // The add button does not write to the calendar itself; it starts an ACTION_EDIT intent
        // that the test reads back.
        Intent event = nextStarted(list);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        // Compared in milliseconds with at(10, 11), so the event begins at the appointment's exact
        // hour.
        assertEquals(at(10, 11).getTimeInMillis(), event.getLongExtra("beginTime", 0));
        assertEquals("200 Brickell Avenue, Miami, FL 33131", event.getStringExtra("eventLocation"));
        assertEquals("Appointment of Salon - Men's Haircut", event.getStringExtra("title"));

        // A tap on the row opens its details.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The row click is recorded as a started intent; it is checked to name ApptDesc and then
        // launched by hand.
        Intent details = nextStarted(list);
        assertEquals(ApptDesc.class.getName(), details.getComponent().getClassName());
        ApptDesc desc = launch(ApptDesc.class, details);
        // The details view shows service, time and professional in a single TextView, separated by
        // blank lines.
        assertEquals("Service : Men's Haircut\n\nAppointment Time : " + shown(10, 11)
                + "\n\nService Provider : Ann Lee", text(desc.getWindow().getDecorView(), R.id.textView2));

        // Cancel: the server's confirmation; its Ok reloads the list, which is now empty.
        rows.getChildAt(0).findViewById(R.id.cancel_appt).performClick();
        // The row's cancel button first offers a choice between rescheduling and cancelling.
        AlertDialog choice = alertDialog();
        assertEquals("Do you want to reschedule this appointment, or cancel?", message(choice));
        // The neutral button picks cancel here; BookingTest uses the positive button for
        // reschedule.
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the cancel request's reply reach the main thread so that the confirmation dialog
        // can appear.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog done = alertDialog();
        assertEquals("Your appointment has been cancelled.", message(done));
        // Ok on the confirmation reloads the list, which now finds nothing.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("No Appointments found", alert());
        // With no appointments left the list screen closes itself after its alert.
        assertTrue(list.isFinishing());
    }

    @Test
    public void pastAppointmentsFromCheckAppointmentsWithSearch() {
        SpaHome home = home();
        // The past-appointments path goes through Check appointments and its own login screen, not
        // the sign-in used above.
        CheckAllAppts check = open(home, R.id.home_check_appts, CheckAllAppts.class);
        BookLogin login = open(check, R.id.confirmedappts, BookLogin.class);
        type(login, R.id.emailEt, "ann@client.test");
        type(login, R.id.passwordEt, "secret1");
        login.findViewById(R.id.register).performClick();
        // After login a menu dialog asks which history to show; items are checked by text and by
        // order.
        AlertDialog menu = alertDialog();
        assertEquals("View History", shadowOf(menu).getTitle().toString());
        assertEquals(Arrays.asList("Confirmed Appointments", "Past Appointments", "Cancel"),
                Arrays.asList(shadowOf(menu).getItems()));
        // Item 1 is "Past Appointments"; item 0 would give the upcoming list.
        shadowOf(menu).clickOnItem(1);

        Intent past = nextStarted(login);
        // The same MillList screen serves both histories; the is_past extra chooses the past one.
        assertTrue(past.getBooleanExtra("is_past", false));
        MillList list = launch(MillList.class, past);
        ListView rows = list.findViewById(R.id.androidlist);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Women's Haircut", text(row, R.id.make));
        assertEquals(shown(-30, 10), text(row, R.id.date));
        // On past rows the cancel button is relabelled "Rebook", and the add-to-calendar button is
        // hidden.
        assertEquals("Rebook", text(row, R.id.cancel_appt));
        assertEquals(View.GONE, row.findViewById(R.id.addappt).getVisibility());

        EditText search = list.findViewById(R.id.millSearch);
        search.setText("manicure");
        waitFor(() -> rows.getChildCount() == 0);
        // An empty query brings every row back.
        search.setText("");
        waitFor(() -> rows.getChildCount() == 1);
    }

    @Test
    public void beverageMenuFromTheServerAndAnOrderIsStored() throws Exception {
        SpaHome home = home();
        // Only sign-in's effect is needed here; the intent it returns is not launched, and the
        // beverage screen is opened from home.
        signIn(home);
        BevarageList menu = open(home, R.id.home_beverages, BevarageList.class);
        ListView rows = menu.findViewById(R.id.bevarages);
        // Waits for both beverages the server lists, in server order.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Latte", text(rows.getChildAt(0), R.id.bevarage_title));
        assertEquals("Espresso with steamed milk", text(rows.getChildAt(0), R.id.bevarage_desc));
        assertEquals("Green Tea", text(rows.getChildAt(1), R.id.bevarage_title));

        rows.getChildAt(0).findViewById(R.id.order_btn).performClick();
        // Ordering shows a thank-you alert and then closes the menu screen.
        assertEquals("Thank you Ann! Your Latte is on its way.", alert());
        assertTrue(menu.isFinishing());
        // StubServer.beverageOrders returns the stored orders as a JSON array string; exactly one
        // must have been saved.
        JSONArray orders = new JSONArray(StubServer.beverageOrders());
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // The ids are compared as strings, the form the order was stored in.
        assertEquals("1", order.getString("beverage_id"));
        assertEquals("42", order.getString("client_id"));
        assertEquals("801", order.getString("salon_id"));
    }
}
