/*
 * Drives the booking flows through the app's screens against StubServer: online booking through
 * BookOnline and BookConfirm, reschedule and rebook from the appointments lists, and appointment
 * requests through Reservation and AppointmentList. Robolectric only records the screens an
 * activity starts, so open, next and pick read each started intent and launch it, and returnResult
 * hands a finished screen's result back to its caller by hand. Dialogs are tracked by position:
 * shown() takes the number of dialogs so far before an action, and newDialog waits for a later one
 * that is not a progress dialog. Static state (Reservation.apptObj, Globals.RegistrationId and the
 * lastRequest intent) is shared across screens and tests, so the @Before and @After methods reset
 * the first two. Dates come from today's date and are formatted in Locale.US, to match what the
 * screens show.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.bookonline.BookConfirm;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.bookonline.NewBookingConfirm;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.integration.MillObj;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Booking: online booking (category, service, professional, openings, book), reschedule and
 * rebook from the appointments list, and appointment requests (add, edit, cancel) through Reservation.
 * Every test starts at SpaHome and signs in, where it must, on the app's own login screen as the seeded
 * client ann@client.test.
 */
public class BookingTest extends AppTestBase {

    /**
     * Locale.US fixes the English day and month names and the AM/PM marker. The pattern is used
     * both to build the expected text of an opening row and to parse a row's text back into a
     * LocalDateTime.
     */
    static final DateTimeFormatter OPENING = DateTimeFormatter.ofPattern("EEE - MMM dd, yyyy\nhh:mm a", Locale.US);
    /**
     * The form the appointments lists use, such as "03 Dec, 2099 02:30 PM".
     */
    static final DateTimeFormatter LISTED = DateTimeFormatter.ofPattern("dd MMM, yyyy hh:mm a", Locale.US);
    /**
     * The form the request screen and the requests list use, such as "12/03/2099 02:30 PM".
     */
    static final DateTimeFormatter REQUESTED = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);

    @Before
    public void freshStart() {
        // apptObj is static, so a request opened for editing in one test would otherwise still be
        // loaded when the next test opens the form.
        Reservation.apptObj = null; // no request left open by an earlier test
    }

    @After
    public void noPushToken() {
        // The push token decides which requests a device lists, so a token set in one test must
        // not reach the next.
        Globals.RegistrationId = "";
    }

    /**
     * Category, service and a named professional are added, then a second service with its own
     * professional (a third is refused); Next opens BookConfirm, whose paired opening books one
     * appointment with both services.
     */
    @Test
    public void bookOnlinePicksTwoServicesAndBooksThemTogether() throws Exception {
        // Book Online first opens the login screen; signIn returns the screen sign-in routes to,
        // and the cast fails if that is not BookOnline.
        BookOnline book = (BookOnline) signIn(open(home(), R.id.home_book_online));

        // Dialogs are counted before each action, so newDialog only looks at dialogs shown after
        // it.
        int n = shown();
        click(book, R.id.next);
        assertEquals("Please add atleast 1 appointment to book", message(newDialog(n)));

        // The categories field starts a picker screen; pick taps the row in it and hands the
        // choice back.
        click(book, R.id.categories);
        pick(book, "Cuts");
        assertEquals("Cuts", text(book, R.id.categories));
        click(book, R.id.services);
        pick(book, "Women's Haircut");
        assertEquals("Women's Haircut", text(book, R.id.services));
        ((Spinner) book.findViewById(R.id.employees)).setSelection(1); // "Specific Professional"
        waitFor(() -> book.findViewById(R.id.providers).isShown());
        click(book, R.id.add);
        // Adding without a chosen professional is refused with a toast, and nothing is added.
        assertEquals("Please select Professional", ShadowToast.getTextOfLatestToast());
        click(book, R.id.providers);
        pick(book, "Ben Cruz");
        click(book, R.id.add);
        assertTrue(texts(book.findViewById(R.id.servicesLayout)).contains("Women's Haircut with Ben Cruz"));
        assertEquals("Selected Appointments : 1", text(book, R.id.selected_appt_text));
        // After the first addition the selectors stay visible for another service and the button
        // becomes "Add More".
        assertTrue(book.findViewById(R.id.categories).isShown());
        assertEquals("Add More", text(book, R.id.add));

        click(book, R.id.categories);
        pick(book, "Cuts");
        click(book, R.id.services);
        pick(book, "Men's Haircut");
        ((Spinner) book.findViewById(R.id.employees)).setSelection(1);
        waitFor(() -> book.findViewById(R.id.providers).isShown());
        click(book, R.id.providers);
        pick(book, "Ann Lee");
        click(book, R.id.add);
        assertEquals(Arrays.asList("Women's Haircut with Ben Cruz", "Men's Haircut with Ann Lee"),
                texts(book.findViewById(R.id.servicesLayout)));
        // Two services is the limit, so the add button is hidden.
        assertFalse(book.findViewById(R.id.add).isShown());
        n = shown();
        // performClick still fires on a hidden view, which shows that the limit is also enforced
        // by a dialog.
        click(book, R.id.add);
        assertEquals("You can only book up to 2 services per appointment.", message(newDialog(n)));

        click(book, R.id.next);
        BookConfirm confirm = (BookConfirm) next(book);
        // each opening pairs the two services, each with its professional, back to back
        ListView openings = searchWeekOf(confirm, weekday(DayOfWeek.TUESDAY));
        assertTrue(openings.getAdapter().getCount() > 0);
        for (int i = 0; i < openings.getAdapter().getCount(); i++) {
            // Openings come in pairs: even rows hold the first service with its professional and
            // odd rows the second.
            assertEquals(i % 2 == 0 ? "Women's Haircut with Ben Cruz" : "Men's Haircut with Ann Lee", text(row(openings, i), R.id.service));
        }
        View second = row(openings, 1);
        // Only the second row of a pair has a book button; it books both services together.
        assertFalse(row(openings, 0).findViewById(R.id.bookBtn).isShown());
        // The shown time is parsed back with OPENING so that the stored appointment can be found
        // by its date.
        LocalDateTime when = LocalDateTime.parse(text(second, R.id.date_time), OPENING);
        n = shown();
        second.findViewById(R.id.bookBtn).performClick();
        assertEquals("Men's Haircut successfully booked. Would you like to book another service?", message(newDialog(n)));

        JSONObject booked = null;
        // The last stored appointment on that date wins; if none is found, booked stays null and
        // the test fails at the next line.
        JSONArray all = new JSONArray(StubServer.appointments());
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("date").equals(when.toLocalDate().toString())) booked = all.getJSONObject(i);
        }
        JSONArray details = booked.getJSONArray("details");
        assertEquals(2, details.length());
        // Details follow the order the services were added, each with its own service and staff
        // ids.
        assertEquals("101 8 102 7", details.getJSONObject(0).getString("service_id") + " " + details.getJSONObject(0).getString("staff_id")
                + " " + details.getJSONObject(1).getString("service_id") + " " + details.getJSONObject(1).getString("staff_id"));
        // the row with the button shows the second service's start, right after the first one's 45 minutes
        assertEquals(when.toLocalTime().format(DateTimeFormatter.ofPattern("HHmm")), details.getJSONObject(1).getString("start"));
        // Times are stored as 24-hour HHmm: a second row at 09:45 gives "0945" for the second
        // service and, 45 minutes earlier, "0900" for the first.
        assertEquals(when.toLocalTime().minusMinutes(45).format(DateTimeFormatter.ofPattern("HHmm")), details.getJSONObject(0).getString("start"));
    }

    /** A week's openings, one booked and stored; a slot taken meanwhile and weeks without openings. */
    @Test
    public void searchAWeekAndBookAnOpening() {
        BookOnline book = (BookOnline) signIn(open(home(), R.id.home_book_online));
        click(book, R.id.categories);
        pick(book, "Cuts");
        click(book, R.id.services);
        pick(book, "Women's Haircut");
        // With no professional chosen, Add uses the default "Any Professional".
        click(book, R.id.add); // "Any Professional"
        assertTrue(texts(book.findViewById(R.id.servicesLayout)).contains("Women's Haircut with Any Professional"));
        click(book, R.id.next);
        Intent confirmIntent = nextStarted(book);
        BookConfirm confirm = launch(BookConfirm.class, confirmIntent);
        // A second screen from the same intent holds openings fetched before the booking, to try a
        // slot that has been taken since.
        BookConfirm other = launch(BookConfirm.class, confirmIntent); // the same openings on a second screen

        LocalDate monday = weekday(DayOfWeek.MONDAY);
        ListView openings = searchWeekOf(confirm, monday);
        // The From field shows the chosen day as MM/dd/yyyy.
        assertEquals(monday.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), text(confirm, R.id.fromDate));
        View first = row(openings, 0);
        String when = text(first, R.id.date_time);
        // The earliest opening that Monday is 9:00, which the server gives to the professional
        // seen below.
        assertEquals(monday.atTime(9, 0).format(OPENING), when);
        assertEquals("Women's Haircut with Ann Lee", text(first, R.id.service));
        assertEquals("45", text(first, R.id.price));
        // Searched now, before the booking, so its first row still offers the 9:00 slot.
        ListView stale = searchWeekOf(other, monday);

        int n = shown();
        first.findViewById(R.id.bookBtn).performClick();
        Dialog booked = newDialog(n);
        assertEquals("Women's Haircut successfully booked. Would you like to book another service?", message(booked));
        // Answering "No" to booking another service closes the confirm screen.
        booked.findViewById(R.id.tv_cancel).performClick(); // "No"
        assertTrue(confirm.isFinishing());

        n = shown();
        // The stale row's slot was just booked, so the server refuses it.
        row(stale, 0).findViewById(R.id.bookBtn).performClick();
        assertEquals("This time is no longer available. Please choose another opening.", message(newDialog(n)));

        // three months ahead: past the booking horizon, the server's message with a call offer
        n = shown();
        // Three months ahead is beyond the 60-day horizon the server's message states.
        searchWeekOf(other, LocalDate.now().plusMonths(3));
        Dialog far = newDialog(n);
        assertEquals("Online booking is open 60 days ahead. Please call us to book this date.", message(far));
        // tv_ok carries the "Cancel" label in this dialog; it dismisses it without calling.
        far.findViewById(R.id.tv_ok).performClick(); // "Cancel"
        // a week already gone: no openings at all
        n = shown();
        // Forty days back is a week already past, so the search finds no openings.
        searchWeekOf(other, LocalDate.now().minusDays(40));
        assertEquals("No available appointments found. Please check with another date/time", message(newDialog(n)));

        // stored: the client's upcoming appointments now list it
        ListView upcoming = list(appointments(home(), 0));
        // Waits for the row by text, so the list has time to load.
        View stored = row(upcoming, "Women's Haircut");
        assertEquals(monday.atTime(9, 0).format(LISTED), text(stored, R.id.date));
        assertEquals("Professional : Ann Lee", text(stored, R.id.desc));
    }

    /** An upcoming appointment is moved (reschedule) and a past one booked again (rebook). */
    @Test
    public void rescheduleAndRebookFromTheAppointmentsList() {
        // Item 0 of View History gives the upcoming appointments.
        MillList upcoming = (MillList) appointments(home(), 0);
        View seeded = row(list(upcoming), "Men's Haircut");
        // The stored upcoming haircut is 10 days ahead at 11:00 before the reschedule.
        assertEquals(LocalDate.now().plusDays(10).atTime(11, 0).format(LISTED), text(seeded, R.id.date));
        int n = shown();
        seeded.findViewById(R.id.cancel_appt).performClick();
        AlertDialog choice = (AlertDialog) newDialog(n);
        assertEquals("Do you want to reschedule this appointment, or cancel?", message(choice));
        // The positive button is "Reschedule"; the neutral one would cancel, as AppointmentsTest
        // does.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Reschedule"
        Intent rescheduleIntent = nextStarted(upcoming);
        assertTrue(rescheduleIntent.getBooleanExtra("is_reschedule", false));
        // The same BookConfirm screen serves rescheduling, switched on by the is_reschedule extra.
        BookConfirm reschedule = launch(BookConfirm.class, rescheduleIntent);
        LocalDate monday = weekday(DayOfWeek.MONDAY);
        View opening = row(searchWeekOf(reschedule, monday), 0);
        assertEquals("Men's Haircut with Ann Lee", text(opening, R.id.service));
        opening.findViewById(R.id.bookBtn).performClick();
        // Booking while rescheduling closes the screen with RESULT_OK instead of asking about
        // another service.
        waitFor(reschedule::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reschedule).getResultCode());
        // Robolectric does not deliver results on its own, so the result is passed to the list,
        // which reloads.
        shadowOf(upcoming).receiveResult(rescheduleIntent, Activity.RESULT_OK, shadowOf(reschedule).getResultIntent());
        String moved = monday.atTime(9, 0).format(LISTED);
        waitFor(() -> moved.equals(text(row(list(upcoming), "Men's Haircut"), R.id.date)));
        // The appointment was moved, not copied: the list still has one row.
        assertEquals(1, list(upcoming).getAdapter().getCount());

        MillList past = (MillList) appointments(home(), 1);
        assertTrue(texts(past.findViewById(R.id.header)).contains("My Past Appts"));
        // On past rows the cancel_appt button is labelled "Rebook".
        row(list(past), "Women's Haircut").findViewById(R.id.cancel_appt).performClick(); // "Rebook"
        Intent rebookIntent = nextStarted(past);
        assertTrue(rebookIntent.getBooleanExtra("is_rebook", false));
        BookConfirm rebook = launch(BookConfirm.class, rebookIntent);
        // the first available opening of the same service with the same professional is offered at once
        ListView offered = list(rebook);
        // A rebook searches at once for the same service and professional, so no date needs to be
        // chosen.
        View firstFree = row(offered, "Women's Haircut with Ann Lee");
        String when = text(firstFree, R.id.date_time);
        n = shown();
        firstFree.findViewById(R.id.bookBtn).performClick();
        Dialog booked = newDialog(n);
        assertEquals("Women's Haircut successfully booked. Would you like to book another service?", message(booked));
        booked.findViewById(R.id.tv_cancel).performClick();

        ListView after = list(appointments(home(), 0));
        // The new list loads in the background, so the test waits for both the moved and the
        // rebooked appointments.
        waitFor(() -> after.getAdapter().getCount() == 2);
        assertEquals(moved, text(row(after, "Men's Haircut"), R.id.date));
        // The rebooked time is converted from the opening's format to the list's format, so the
        // two can be compared.
        assertEquals(LocalDateTime.parse(when, OPENING).format(LISTED), text(row(after, "Women's Haircut"), R.id.date));
    }

    /** A request with a service from the menu, a day and time and contact details is stored. */
    @Test
    public void requestAnAppointment() {
        // Requests are listed per push token, so this token decides which device the request
        // belongs to.
        Globals.RegistrationId = "device-test-1"; // the push token this device registered
        SpaHome home = home();
        int n = shown();
        Reservation form = (Reservation) open(home, R.id.home_request_appt);
        // The notice is shown as the form opens, so it is the first dialog after n rather than the
        // newest.
        assertEquals("Please give us 24 hours notice to cancel or change an appointment.",
                message(ShadowDialog.getShownDialogs().get(n)));

        n = shown();
        click(form, R.id.request_ser);
        // The service field first shows a menu dialog; item 0 leads to the picker screen.
        shadowOf((AlertDialog) newDialog(n)).clickOnItem(0); // "Hair & Beauty Services"
        // Both rows are tapped in one picker: the category, then a service within it.
        pick(form, "Cuts", "Women's Haircut");
        assertEquals("Women's Haircut", text(form, R.id.request_ser));
        ((EditText) form.findViewById(R.id.name)).setText("Ann Tester");
        ((EditText) form.findViewById(R.id.email)).setText("ann@client.test");
        ((EditText) form.findViewById(R.id.phone)).setText("5551234567");

        // A Sunday at 10:00 is refused when the request is sent, with the salon-closed message.
        LocalDateTime sunday = weekday(DayOfWeek.SUNDAY).atTime(10, 0);
        chooseDateTime(form, sunday);
        assertEquals(sunday.format(REQUESTED), text(form, R.id.dateTime));
        n = shown();
        click(form, R.id.send);
        assertEquals("Salon Closed. Please select another day", message(newDialog(n)));

        ((EditText) form.findViewById(R.id.name)).setText("");
        // An empty name is refused with a toast before anything is sent.
        click(form, R.id.send);
        assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.name)).setText("Ann Tester");
        // A Wednesday afternoon is open, so this request is accepted.
        LocalDateTime wednesday = weekday(DayOfWeek.WEDNESDAY).atTime(14, 30);
        chooseDateTime(form, wednesday);
        n = shown();
        click(form, R.id.send);
        AlertDialog sent = (AlertDialog) newDialog(n);
        assertEquals("We will be in touch within 1 business day of receiving your request to confirm your appointment.",
                message(sent));
        // The negative button closes the confirmation and the form.
        sent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(form::isFinishing);

        AppointmentList requests = (AppointmentList) open(home(), R.id.home_appt_requests);
        // A request row shows the service, then the requested time; a row without a professional
        // has no third text.
        assertEquals(Arrays.asList("Women's Haircut", wednesday.format(REQUESTED)),
                texts(row(list(requests), wednesday.format(REQUESTED))));
    }

    /** A pending request is moved to another time, then cancelled; a confirmed one opens read-only. */
    @Test
    public void editAndCancelARequestedAppointment() {
        // This token owns the two stored requests, so both are listed.
        Globals.RegistrationId = "device-test-1"; // the device that sent requests 301 and 302
        AppointmentList requests = (AppointmentList) open(home(), R.id.home_appt_requests);
        ListView list = list(requests);
        // A pending request row shows service, time and professional.
        assertEquals(Arrays.asList("Women's Haircut", "12/01/2099 10:00 AM", "With Ann Lee"),
                texts(row(list, "Women's Haircut")));

        // The row opens Reservation for a result; openRow keeps the intent in lastRequest for
        // returnResult.
        Reservation edit = (Reservation) openRow(requests, "Women's Haircut");
        assertEquals("Ann Tester", text(edit, R.id.name));
        assertEquals("12/01/2099 10:00 AM", text(edit, R.id.dateTime));
        // An existing request opens with its data filled in and the send button relabelled
        // "Update".
        assertEquals("Update", text(edit, R.id.send));
        // A time far ahead, so it is never in the past when the test runs.
        LocalDateTime later = LocalDateTime.of(2099, 12, 3, 14, 30);
        chooseDateTime(edit, later);
        int n = shown();
        click(edit, R.id.send);
        AlertDialog updated = (AlertDialog) newDialog(n);
        assertEquals("We will be in touch within 1 business day of receiving your request to confirm your appointment.",
                message(updated));
        updated.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        returnResult(requests, edit);
        // The list reloads after the result and shows the new time in the 12-hour request format.
        waitFor(() -> "12/03/2099 02:30 PM".equals(text(row(list, "Women's Haircut"), R.id.appt_date)));

        Reservation cancel = (Reservation) openRow(requests, "Women's Haircut");
        // For a pending request the clear button reads "Cancel" and withdraws the request.
        assertEquals("Cancel", text(cancel, R.id.clear));
        n = shown();
        click(cancel, R.id.clear);
        AlertDialog cancelled = (AlertDialog) newDialog(n);
        assertEquals("Your appointment is cancelled", message(cancelled));
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        returnResult(requests, cancel);
        // One request remains after the cancel: the one the salon confirmed.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Classic Manicure", text(row(list, 0), R.id.appt_service));

        // the salon confirmed this one: it can be viewed, not changed or cancelled
        Reservation confirmed = (Reservation) openRow(requests, "Classic Manicure");
        // A confirmed request opens read-only: no send, no cancel, and disabled fields.
        assertFalse(confirmed.findViewById(R.id.send).isShown());
        assertFalse(confirmed.findViewById(R.id.clear).isShown());
        assertFalse(confirmed.findViewById(R.id.name).isEnabled());
    }

    /** Without a push token, each device lists only the requests it sent itself. */
    @Test
    public void anotherDeviceWithoutAPushTokenDoesNotListTheRequest() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Without a push token the request is tied to this device's ANDROID_ID.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f2a9c1e7d3b4a60"); // this phone
        Reservation form = (Reservation) open(home(), R.id.home_request_appt);
        int n = shown();
        click(form, R.id.request_ser);
        shadowOf((AlertDialog) newDialog(n)).clickOnItem(0);
        pick(form, "Cuts", "Women's Haircut");
        ((EditText) form.findViewById(R.id.name)).setText("Ann Tester");
        ((EditText) form.findViewById(R.id.email)).setText("ann@client.test");
        ((EditText) form.findViewById(R.id.phone)).setText("5551234567");
        LocalDateTime wednesday = weekday(DayOfWeek.WEDNESDAY).atTime(14, 30);
        chooseDateTime(form, wednesday);
        n = shown();
        click(form, R.id.send);
        ((AlertDialog) newDialog(n)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // row fails with a timeout if the request is not listed on this device.
        row(list(open(home(), R.id.home_appt_requests)), wednesday.format(REQUESTED)); // listed on this phone

        // A different ANDROID_ID acts as a second phone with no requests of its own.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "8e4b0d6a2c9f1e37"); // another phone
        SpaHome other = home();
        n = shown();
        open(other, R.id.home_appt_requests);
        // With nothing to list, the requests screen shows a message dialog.
        assertEquals("You have no appointment requests.", message(newDialog(n)));
    }

    /** A photo permission request the system interrupts (no permissions, no results) grants nothing. */
    @Test
    public void interruptedPermissionRequestOpensNoPhotoPicker() {
        Reservation form = (Reservation) open(home(), R.id.home_request_appt);
        click(form, R.id.reqappt_pic);
        // Empty permission and result arrays are what the system sends when it interrupts a
        // request.
        form.onRequestPermissionsResult(shadowOf(form).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        idle();
        // Drains every started intent; each must be the permission prompt, so no photo picker was
        // started. The loop passes when nothing was started.
        for (Intent started; (started = shadowOf(form).getNextStartedActivity()) != null; )
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction()); // the system's prompt, no photo picker
    }

    /** After a cancel that failed (offline), Update changes the request instead of cancelling it. */
    @Test
    public void updateAfterAFailedCancelChangesTheRequest() {
        Globals.RegistrationId = "device-test-1";
        AppointmentList requests = (AppointmentList) open(home(), R.id.home_appt_requests);
        Reservation edit = (Reservation) openRow(requests, "Women's Haircut");
        // With the server stopped, the cancel request fails on the network.
        StubServer.stop(); // the device is offline
        int n = shown();
        // The clear button cancels a pending request; the failure shows the error dialog.
        click(edit, R.id.clear);
        AlertDialog failed = (AlertDialog) newDialog(n);
        assertEquals("Error occured. Please try again.", message(failed));
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // With the server back, Update must send a change, not repeat the failed cancel.
        StubServer.start();
        chooseDateTime(edit, LocalDateTime.of(2099, 12, 3, 14, 30));
        n = shown();
        click(edit, R.id.send);
        assertEquals("We will be in touch within 1 business day of receiving your request to confirm your appointment.",
                message(newDialog(n)));
    }

    /**
     * On NewBookingConfirm: a rebook searched again after Choose Date finds the same service; a
     * later search past the booking horizon empties the list; booking replies that are not JSON, or
     * lack their message, are still reported.
     */
    @Test
    public void newBookingConfirmRebooksAtAChosenDate() {
        // NewBookingConfirm is launched directly, so the signed-in client is set through
        // preferences instead of the login screen.
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "slc_id", "42"); // Ann, signed in
        // A past appointment holding only the fields a rebook reads: service id, staff id and
        // service name.
        MillObj past = new MillObj();
        past.service_id = "101";
        past.staff_id = "7";
        past.apptService = "Women's Haircut";
        NewBookingConfirm rebook = launch(NewBookingConfirm.class, new Intent(RuntimeEnvironment.getApplication(),
                NewBookingConfirm.class).putExtra("is_rebook", true).putExtra("millObj", past));
        ListView openings = list(rebook);
        // The rebook searches at once; the row lookup waits for the matching opening.
        row(openings, "Women's Haircut with Ann Lee");
        ((Header) rebook.findViewById(R.id.header)).getRightTextView().performClick(); // "Choose Date"
        // The default choices, First Available at Any Time, find the same service again.
        click(rebook, R.id.check_availablity); // First Available, Any Time
        row(openings, "Women's Haircut with Ann Lee");

        ((Spinner) rebook.findViewById(R.id.date)).setSelection(1); // the week of
        // The fromDate field opens a DatePickerDialog, read back as the newest dialog.
        click(rebook, R.id.fromDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate far = LocalDate.now().plusMonths(3);
        // DatePicker months start at 0, so December, month 12, is passed as 11.
        picker.updateDate(far.getYear(), far.getMonthValue() - 1, far.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int n = shown();
        click(rebook, R.id.check_availablity);
        assertEquals("Online booking is open 60 days ahead. Please call us to book this date.", message(newDialog(n)));
        // A scroll forces a layout pass, after which the list shows no rows for the refused
        // search.
        openings.scrollListBy(200);
        assertEquals(0, openings.getChildCount());

        ((Spinner) rebook.findViewById(R.id.date)).setSelection(0);
        // Back to First Available, so openings are found again.
        click(rebook, R.id.check_availablity);
        View free = row(openings, "Women's Haircut with Ann Lee");
        // replyNext serves this body once, for the next request to that path; a non-JSON body
        // gives a retry message.
        StubServer.replyNext("online_booking_api/book", "<html>Service unavailable</html>");
        n = shown();
        free.findViewById(R.id.bookBtn).performClick();
        assertEquals("Please try again later", message(newDialog(n)));
        // A JSON reply with a status and an id but no message yields a message built from the id.
        StubServer.replyNext("online_booking_api/book", "{\"status\":1,\"AppointmentId\":\"5100\"}");
        n = shown();
        free.findViewById(R.id.bookBtn).performClick();
        assertEquals("Your appointment is booked. 5100", message(newDialog(n)));
    }

    // ---- helpers ----

    /** SpaHome as the splash screen starts it, once the salon settings it loads are saved. */
    static SpaHome home() {
        // Launched as the splash screen would, with a plain intent to SpaHome.
        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        // SpaHome loads salon settings in the background; the show_cancel_appt preference being
        // saved shows they are in.
        waitFor(() -> Globals.loadPreferences(home, "show_cancel_appt").length() > 0);
        return home;
    }

    static void idle() {
        // Runs the tasks already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        // Runs pending posts first, so views shown or filled by earlier replies exist before the
        // click.
        idle();
        activity.findViewById(id).performClick();
    }

    /** Clicks the view and launches the screen it starts. */
    static Activity open(Activity activity, int id) {
        // The click must start a screen, or next times out.
        click(activity, id);
        return next(activity);
    }

    /** Launches the screen the activity started last. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity activity) {
        // nextStarted removes the intent from the shadow's queue, so each started screen is
        // launched once.
        Intent intent = nextStarted(activity);
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            // A component naming a class that cannot be loaded fails as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Signs in on the app's login screen as the seeded client and returns what sign-in routes to, if a screen. */
    static Activity signIn(Activity login) {
        // The seeded client's credentials are typed on the login screen; any other screen fails
        // here.
        assertTrue(login instanceof BookLogin);
        ((EditText) login.findViewById(R.id.emailEt)).setText("ann@client.test");
        ((EditText) login.findViewById(R.id.passwordEt)).setText("secret1");
        click(login, R.id.register);
        // What sign-in routes to depends on the screen that asked for the login.
        return next(login);
    }

    /**
     * The client's appointments as the app reaches them: Check appointments, Confirmed appointments,
     * sign-in, then View History item 0 (upcoming) or 1 (past).
     */
    static Activity appointments(SpaHome home, int which) {
        // Check appointments, then Confirmed appointments, leads to a separate login screen.
        Activity login = open(open(home, R.id.home_check_appts), R.id.confirmedappts);
        ((EditText) login.findViewById(R.id.emailEt)).setText("ann@client.test");
        ((EditText) login.findViewById(R.id.passwordEt)).setText("secret1");
        int n = shown();
        click(login, R.id.register);
        // After this login a View History menu appears instead of a new screen.
        AlertDialog history = (AlertDialog) newDialog(n);
        // Item 0 gives upcoming appointments and item 1 past ones.
        shadowOf(history).clickOnItem(which);
        return next(login);
    }

    /**
     * In the picker screen the caller just started for a result, taps the rows with these texts in
     * turn, then hands the picker's result back to the caller.
     */
    static void pick(Activity caller, String... rows) {
        // The request intent is kept, so the result is delivered against the same intent the
        // caller started.
        Intent request = nextStarted(caller);
        Activity picker = next(caller, request);
        for (String r : rows) {
            // The list is found again for each row, since a tap can change what the picker shows,
            // as with a category followed by its service.
            ListView list = list(picker);
            waitFor(() -> position(list, r) >= 0);
            int i = position(list, r);
            // performItemClick with a freshly built row starts the adapter's item-click path as a
            // tap would.
            list.performItemClick(row(list, i), i, i);
        }
        // Waits for the picker to finish, then delivers its result to the caller.
        returnResult(caller, picker, request);
    }

    @SuppressWarnings("unchecked")
    static Activity next(Activity caller, Intent intent) {
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Set by openRow and read by the two-argument returnResult; the pair only matches if no other
     * openRow runs between them.
     */
    static Intent lastRequest;

    /** Taps the list row with this text and launches the screen it starts for a result. */
    static Activity openRow(Activity activity, String text) {
        ListView list = list(activity);
        // The list fills from the server, so the test waits until a row with the text appears.
        waitFor(() -> position(list, text) >= 0);
        int i = position(list, text);
        list.performItemClick(row(list, i), i, i);
        // Kept, because Robolectric matches a result to the request it answers.
        lastRequest = nextStarted(activity);
        return next(activity, lastRequest);
    }

    static void returnResult(Activity caller, Activity callee) {
        returnResult(caller, callee, lastRequest);
    }

    static void returnResult(Activity caller, Activity callee, Intent request) {
        // The result code and intent are only final once the screen has finished.
        waitFor(callee::isFinishing);
        // Robolectric does not pass a finished screen's result to its caller by itself, so it is
        // handed over here.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Picks the day in BookConfirm's From calendar and checks availability for its week; returns the openings list. */
    static ListView searchWeekOf(BookConfirm confirm, LocalDate day) {
        // The From calendar is an app dialog, so it is found as a new dialog after n.
        int n = shown();
        click(confirm, R.id.fromDate);
        Dialog calendar = newDialog(n);
        AdapterView<?> grid = (AdapterView<?>) calendar.findViewById(R.id.gridview);
        // Pages the month grid toward the day: back for days before today, forward otherwise,
        // until the day has a cell.
        while (cell(grid, day) < 0) {
            calendar.findViewById(day.isBefore(LocalDate.now()) ? R.id.previous : R.id.next).performClick();
        }
        int i = cell(grid, day);
        // getView with no old view builds a cell for the click, as the grid does for a visible
        // cell.
        grid.performItemClick(grid.getAdapter().getView(i, null, (ViewGroup) grid), i, i);
        // The calendar's confirm button applies the chosen day to the From field.
        calendar.findViewById(R.id.seectdate).performClick();
        ListView openings = list(confirm);
        // Dialogs are counted again, so the progress check below only looks at this search's
        // dialogs.
        int m = shown();
        click(confirm, R.id.check_availablity);
        // the search shows a progress dialog until the reply is in
        waitFor(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            // Any progress dialog shown since m that is still showing means the reply has not
            // arrived yet.
            for (int k = m; k < all.size(); k++) if (all.get(k) instanceof ProgressDialog && all.get(k).isShowing()) return false;
            return true;
        });
        // Runs the posts that fill the list after the reply.
        idle();
        return openings;
    }

    static int cell(AdapterView<?> grid, LocalDate day) {
        // Grid items are ISO day strings in yyyy-MM-dd form, so the day's toString matches its
        // cell; -1 means the day is not on this page.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (day.toString().equals(grid.getAdapter().getItem(i))) return i;
        return -1;
    }

    /** Sets Reservation's date-and-time dialog to the given time and applies it. */
    static void chooseDateTime(Reservation form, LocalDateTime when) {
        int n = shown();
        // Tapping the field opens the app's combined date and time dialog.
        click(form, R.id.dateTime);
        Dialog dialog = newDialog(n);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.getYear(), when.getMonthValue() - 1, when.getDayOfMonth());
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        // setHour takes 24-hour hours, so 2:30 PM is set as 14 and 30.
        time.setHour(when.getHour());
        time.setMinute(when.getMinute());
        // SetDateTime writes the chosen time into the form's dateTime field.
        dialog.findViewById(R.id.SetDateTime).performClick();
    }

    /** The first such weekday at least a week from today. */
    static LocalDate weekday(DayOfWeek day) {
        // Adds a week, then moves to the next such day or stays on it, so the result is 7 to 13
        // days away; from a Wednesday, WEDNESDAY gives 7 days and MONDAY 12.
        return LocalDate.now().plusDays(7).with(TemporalAdjusters.nextOrSame(day));
    }

    static ListView list(Activity activity) {
        // Idles first, so an adapter set by a recent reply is in place.
        idle();
        // Searches the whole window, so screens with one list need no view id; null when the
        // screen has none.
        return find(activity.getWindow().getDecorView());
    }

    static ListView find(View view) {
        // Depth-first in child order: the first ListView found wins.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static int position(ListView list, String text) {
        // No adapter yet means the list has not loaded, so nothing matches.
        if (list.getAdapter() == null) return -1;
        // A row matches when one of its visible TextViews holds exactly this text; the first
        // matching row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(row(list, i)).contains(text)) return i;
        return -1;
    }

    /** The row view the list shows at this position. */
    static View row(ListView list, int i) {
        // Builds a fresh row from the adapter, not the one on screen, so it works for rows
        // scrolled out of view as well.
        return list.getAdapter().getView(i, null, list);
    }

    static View row(ListView list, String text) {
        // Waits up to 10 seconds for the row to appear, then fails with a timeout.
        waitFor(() -> position(list, text) >= 0);
        return row(list, position(list, text));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int shown() {
        // Counts every dialog shown so far, dismissed ones too, so the number marks a point in the
        // dialog history.
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits for a dialog, other than a progress dialog, shown after the first n, and returns it. */
    static Dialog newDialog(int n) {
        Dialog[] found = new Dialog[1];
        // The array lets the lambda keep the dialog it found.
        waitFor(() -> (found[0] = latestDialog(n)) != null);
        return found[0];
    }

    static Dialog latestDialog(int n) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Newest first, down to index n: the latest dialog after the mark that is still showing
        // and is not a progress dialog.
        for (int i = all.size() - 1; i >= n; i--) {
            if (!(all.get(i) instanceof ProgressDialog) && all.get(i).isShowing()) return all.get(i);
        }
        return null;
    }

    /** The message of an alert dialog or of the app's iOS-style dialog. */
    static String message(Dialog dialog) {
        // AlertDialog messages come from the shadow; a null message reads as "null".
        if (dialog instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        // Other dialogs are the app's own layout with a tv_message view; a dialog without it
        // causes a NullPointerException.
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }
}
