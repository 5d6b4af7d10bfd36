/*
 * Robolectric tests that drive the app's home screen, its footer buttons and the salon information
 * screens against a stub server, checking what each screen shows and which screen or intent it
 * starts. Most tests reach a screen by clicking a view, asserting the class of the started
 * intent's component, and then launching that same intent, so extras are carried over as the app
 * set them. The app's own alerts are read through CustomDialog, while list choosers and prompts
 * are read through ShadowAlertDialog. Salon selection lives in static fields on Globals and
 * SpaHome that every test resets before and after it runs. Some tests change the environment by
 * stopping and restarting StubServer, editing its events, or holding AsyncTask work back in a
 * queue.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.cache.TouchImageViewActivity;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.events.EventDesc;
import com.fenvarix.charlespenzon.events.EventsList;
import com.fenvarix.charlespenzon.giftcards.GiftcardMain;
import com.fenvarix.charlespenzon.home.MultiSalonHome;
import com.fenvarix.charlespenzon.imagegallery.ImageAlbum;
import com.fenvarix.charlespenzon.integration.BevarageList;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.CheckAllAppts;
import com.fenvarix.charlespenzon.integration.ConfirmAppts;
import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyMain;
import com.fenvarix.charlespenzon.modules.VideoViewActivity;
import com.fenvarix.charlespenzon.modules.Videos;
import com.fenvarix.charlespenzon.reviews.ReviewDetail;
import com.fenvarix.charlespenzon.webview.WebviewLoad;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** The home hub and the salon's information screens, from SpaHome. */
public class HomeInfoTest extends AppTestBase {

    /**
     * Expected address of the second entry (item index 1) in the footer location chooser; the
     * hours test compares it with the address view, and the directions test compares it with the
     * "address" extra and the marker snippet.
     */
    static final String CORAL_GABLES = "300 Miracle Mile, Coral Gables, FL 33134";
    /**
     * Expected verbatim in the Hours content view: one line per day joined by "\n", with no
     * trailing newline.
     */
    static final String CORAL_GABLES_HOURS = "Monday: Closed\nTuesday: 10:00 AM - 7:00 PM\nWednesday: 10:00 AM - 7:00 PM\n"
            + "Thursday: 10:00 AM - 7:00 PM\nFriday: 10:00 AM - 7:00 PM\nSaturday: 9:00 AM - 5:00 PM\nSunday: Closed";

    /** The salon statics are process-wide: each test starts (and leaves) the default salon. */
    @Before
    @After
    public void defaultSalon() {
        // The statics outlive a single test in the same process, so a salon picked through the
        // chooser or the map would otherwise leak into the next test; resetting before and after
        // covers both directions.
        Globals.SALON_ID = 801;
        Globals.SALON_NAME = "Salon";
        Globals.pSALON_NAME = "";
        Globals.LOGIN_TYPE = 1;
        SpaHome.PARTICULAR_SALON_ID = 801;
        // Clearing these means a test that waits for SpaHome.phonenumber only proceeds once the
        // home screen it launched has loaded the settings again.
        SpaHome.lat = SpaHome.lon = SpaHome.address = SpaHome.phonenumber = null;
        // Called after all the assignments above, so it runs with the reset values.
        Globals.refreshStaticVariables();
    }

    @Test
    public void homeShowsAButtonForEachAreaAndEachOpensItsScreen() {
        // LinkedHashMap keeps insertion order, which is the expected top-to-bottom order of the
        // visible buttons; a plain HashMap would make the list comparison below depend on hashing.
        // Keys are view ids, so two areas may share a target class, as WebviewLoad and BookLogin
        // each do here.
        Map<Integer, Class<?>> areas = new LinkedHashMap<>();
        areas.put(R.id.home_about_us, AboutUs.class);
        areas.put(R.id.home_contact_us, ContactUs.class);
        areas.put(R.id.home_contact_form, ContactForm.class);
        areas.put(R.id.home_team, Staff2List.class);
        areas.put(R.id.home_gallery, WebviewLoad.class);
        areas.put(R.id.home_events, EventsList.class);
        areas.put(R.id.home_specials, WebviewLoad.class);
        areas.put(R.id.home_videos, Videos.class);
        areas.put(R.id.home_choose_salon, MultiSalonHome.class);
        areas.put(R.id.home_salon_map, MapHome.class);
        areas.put(R.id.home_corporate, CorporateOfficeActivity.class);
        areas.put(R.id.home_book_online, BookLogin.class);
        areas.put(R.id.home_request_appt, Reservation.class);
        areas.put(R.id.home_appt_requests, AppointmentList.class);
        areas.put(R.id.home_my_account, BookLogin.class);
        areas.put(R.id.home_check_appts, CheckAllAppts.class);
        areas.put(R.id.home_beverages, BevarageList.class);
        areas.put(R.id.home_gift_cards, GiftcardMain.class);
        areas.put(R.id.home_scratch_off, ScratchOff.class);
        areas.put(R.id.home_loyalty, LoyaltyMain.class);
        areas.put(R.id.home_photo_album, ImageAlbum.class);
        areas.put(R.id.home_messages, Messages.class);

        SpaHome home = home();
        ViewGroup buttons = home.findViewById(R.id.home_buttons);
        List<Integer> shown = new ArrayList<>();
        // Only visible Button children are counted, so hidden buttons and any other child views
        // are skipped; the single list comparison then checks both which areas appear and their
        // order.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && child.getVisibility() == View.VISIBLE) shown.add(child.getId());
        }
        assertEquals(new ArrayList<>(areas.keySet()), shown);
        for (Map.Entry<Integer, Class<?>> area : areas.entrySet()) {
            // The button's own text is passed as the assertion message, so a failure names the
            // area whose click started the wrong screen.
            home.findViewById(area.getKey()).performClick();
            assertEquals(((Button) home.findViewById(area.getKey())).getText().toString(),
                    area.getValue().getName(), nextStarted(home).getComponent().getClassName());
        }
    }

    // the chooser's buttons
    @Test
    public void choosingASalonSetsItAndOpensHome() {
        SpaHome home = home();
        MultiSalonHome chooser = open(home, R.id.home_choose_salon, MultiSalonHome.class);
        // The chooser's buttons only appear after its delay, so the condition is polled rather
        // than clicking at once.
        waitFor(() -> chooser.findViewById(R.id.imageButton1) != null); // after the 2 s splash
        SpaHome south = open(chooser, R.id.imageButton1, SpaHome.class);
        assertEquals("Maple Studio - South", text(south, R.id.home_title));
        AboutUs about = open(south, R.id.home_about_us, AboutUs.class);
        waitFor(() -> text(about, R.id.content).length() > 0);
        // The expected text is the south salon's, which shows that picking a salon changed the
        // salon AboutUs loads, not just the home title.
        assertEquals("Our Coral Gables salon.\n", text(about, R.id.content)); // salon 295's text

        // A second round from the south home back to north checks that the choice can be switched,
        // not only set once; north's text matches the default salon's text in the About Us test.
        MultiSalonHome chooser2 = open(south, R.id.home_choose_salon, MultiSalonHome.class);
        waitFor(() -> chooser2.findViewById(R.id.imageButton0) != null);
        SpaHome north = open(chooser2, R.id.imageButton0, SpaHome.class);
        assertEquals("Maple Studio - North", text(north, R.id.home_title));
        AboutUs about2 = open(north, R.id.home_about_us, AboutUs.class);
        waitFor(() -> text(about2, R.id.content).length() > 0);
        assertEquals("A family of salons offering cuts, colour and nail care since 1995.\n", text(about2, R.id.content));
    }

    // the map's info windows
    @Test
    public void mapInfoWindowsChooseTheSalon() {
        MapHome mapHome = open(home(), R.id.home_salon_map, MapHome.class);
        GoogleMap map = map(mapHome);
        String[] names = {"Maple Studio - North", "Maple Studio - South"};
        // The marker count must match the names, and marker i is expected to belong to names[i],
        // so the order in which markers are added matters.
        assertEquals(names.length, map.getMarkers().size());
        for (int i = 0; i < names.length; i++) {
            Marker marker = map.getMarkers().get(i);
            map.tapMarker(marker);
            map.tapInfoWindow(marker);
            // Tapping the marker and then its info window must start SpaHome; launching that
            // intent shows which salon was chosen through its title.
            SpaHome salon = launch(SpaHome.class, expectStarted(mapHome, SpaHome.class));
            assertEquals(names[i], text(salon, R.id.home_title));
        }
    }

    @Test
    public void aboutUsShowsTheTextAndSignsUpForTheNewsletter() {
        AboutUs about = open(home(), R.id.home_about_us, AboutUs.class);
        waitFor(() -> text(about, R.id.content).length() > 0);
        assertEquals("A family of salons offering cuts, colour and nail care since 1995.\n", text(about, R.id.content));

        // The same address is sent twice: the first request succeeds, and because the stub keeps
        // it, the second gets the error reply.
        signUp(about, "new.reader@client.test");
        assertEquals("Your email address successfully added for Newsletter", alertMessage());
        signUp(about, "new.reader@client.test"); // stored: the server now refuses it as already subscribed
        assertEquals("Error occured. Please try again later", alertMessage());

        // A malformed address is rejected on the device with a toast, not with the server's alert.
        signUp(about, "not-an-email");
        waitFor(() -> ShadowToast.showedToast("Please enter valid email address."));
    }

    @Test
    public void ourTeamOpensTheTeamList() {
        AboutUs about = open(home(), R.id.home_about_us, AboutUs.class);
        about.findViewById(R.id.ourteam).performClick();
        Intent intent = nextStarted(about);
        assertEquals(Staff2List.class.getName(), intent.getComponent().getClassName());
        // The team list is opened with the title "Team" and an empty slc_id extra, and the header
        // of the launched list shows that title.
        assertEquals("Team", intent.getStringExtra("title"));
        assertEquals("", intent.getStringExtra("slc_id"));
        Staff2List team = launch(Staff2List.class, intent);
        ListView list = team.findViewById(R.id.staff_list);
        // Rows arrive asynchronously, so the test waits for a non-empty adapter before reading the
        // names.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Team", text(team, R.id.header_title_text));
        assertEquals(Arrays.asList("Ann Lee", "Ben Cruz", "Cara Diaz"), rowTexts(list, R.id.staff_name));
    }

    @Test
    public void footerHoursShowsTheChosenLocation() {
        SpaHome home = home();
        // imageButton1 in the footer brings up the location chooser, and item 1 is the second
        // location.
        AlertDialog locations = chooser(() -> home.findViewById(R.id.imageButton1).performClick());
        assertEquals(Arrays.asList("Brickell", "Coral Gables"), Arrays.asList(texts(shadowOf(locations).getItems())));
        shadowOf(locations).clickOnItem(1);
        Hours hours = launch(Hours.class, expectStarted(home, Hours.class));
        waitFor(() -> text(hours, R.id.content).length() > 0);
        assertEquals("HOURS", text(hours, R.id.header_title_text));
        assertEquals("Example Salon", text(hours, R.id.city));
        assertEquals(CORAL_GABLES, text(hours, R.id.address));
        assertEquals(CORAL_GABLES_HOURS, text(hours, R.id.content));

        // a second choice shows that salon, not the previous one
        AlertDialog again = chooser(() -> home.findViewById(R.id.imageButton1).performClick());
        // Picking item 0 after item 1 checks that the new Hours screen shows the newly chosen
        // location and not the one chosen before.
        shadowOf(again).clickOnItem(0);
        Hours brickell = launch(Hours.class, expectStarted(home, Hours.class));
        waitFor(() -> text(brickell, R.id.content).length() > 0);
        assertEquals("200 Brickell Avenue, Miami, FL 33131", text(brickell, R.id.address));
        assertTrue(text(brickell, R.id.content).startsWith("Monday: 9:00 AM - 6:00 PM\n"));
    }

    // directions
    @Test
    public void footerDirectionsShowsTheSalonAndNavigates() {
        SpaHome home = home();
        // imageButton2 opens the same location chooser, here leading to directions.
        AlertDialog locations = chooser(() -> home.findViewById(R.id.imageButton2).performClick());
        shadowOf(locations).clickOnItem(1);
        Intent intent = expectStarted(home, DirectionsHome.class);
        assertEquals(CORAL_GABLES, intent.getStringExtra("address"));
        DirectionsHome directions = launch(DirectionsHome.class, intent);
        assertEquals("DIRECTIONS", text(directions, R.id.header_title_text));
        List<Marker> markers = map(directions).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(Globals.SALON_NAME, markers.get(0).getTitle());
        assertEquals(CORAL_GABLES, markers.get(0).getSnippet());
        // LatLng equality compares coordinates exactly; the navigation URI below uses the same
        // coordinates written with four decimals.
        assertEquals(new LatLng(25.7490, -80.2600), markers.get(0).getPosition());
        assertTrue(markers.get(0).isInfoWindowShown());

        directions.findViewById(R.id.navigation).performClick();
        Intent nav = nextStarted(directions);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:q=25.7490,-80.2600", nav.getData().toString());
    }

    // call and social links
    @Test
    public void footerCallDialsTheSalonAndSocialButtonsOpenTheirLinks() {
        SpaHome home = home();
        // defaultSalon cleared phonenumber, so waiting until it is set makes the call prompt show
        // the number loaded from the salon settings.
        waitFor(() -> SpaHome.phonenumber != null); // the salon settings
        home.findViewById(R.id.imageButton3).performClick();
        assertEquals("Do you want to call\n3055550100", alertMessage());
        // tv_ok confirms the prompt, which then starts an ACTION_DIAL intent with a tel: URI.
        latestAlert().findViewById(R.id.tv_ok).performClick();
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3055550100", dial.getData().toString());

        // Links in the chooser's item order: the first two are expected as ACTION_VIEW intents
        // with the link as data, the last two as in-app WebviewLoad screens with the link in the
        // "url" extra, built on Globals.BASE_URL; the last ends in the default salon id 801.
        String[] links = {"https://www.facebook.com/100000000000", "https://www.instagram.com/examplesalon/",
                Globals.BASE_URL + "true-beauty", Globals.BASE_URL + "site/801"};
        for (int i = 0; i < links.length; i++) {
            // The chooser is reopened on every round, because chooser() waits for an AlertDialog
            // other than the latest one before the click.
            AlertDialog social = chooser(() -> home.findViewById(R.id.imageButton0).performClick());
            assertEquals(Arrays.asList("Facebook", "Instagram", "Blog", "Website"), Arrays.asList(texts(shadowOf(social).getItems())));
            shadowOf(social).clickOnItem(i);
            Intent link = nextStarted(home);
            if (i < 2) {
                assertEquals(Intent.ACTION_VIEW, link.getAction());
                assertEquals(links[i], link.getData().toString());
            } else {
                assertEquals(WebviewLoad.class.getName(), link.getComponent().getClassName());
                assertEquals(links[i], link.getStringExtra("url"));
            }
        }
    }

    // contact us
    @Test
    public void contactUsShowsTheTextAndEmail() {
        ContactUs contact = open(home(), R.id.home_contact_us, ContactUs.class);
        waitFor(() -> text(contact, R.id.textView2).length() > 0);
        // The expected text is the contact text followed by "\nEmail:" and the address, with no
        // space after the colon.
        assertEquals("Call us at (305) 555-0100 or visit any of our locations.\nEmail:info@salon.test", text(contact, R.id.textView2));
    }

    // suggestion form
    @Test
    public void contactFormSendsAllFieldsAndRefusesBadInput() {
        ContactForm form = open(home(), R.id.home_contact_form, ContactForm.class);
        fill(form, R.id.name, "Dana Visitor");
        fill(form, R.id.email, "dana@visitor.test");
        fill(form, R.id.phone, "3055550199");
        fill(form, R.id.subject, "Parking");
        // With the message field still empty, the send is refused with the "all details" toast.
        form.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowToast.showedToast("Please enter all details"));
        fill(form, R.id.message, "Please add bike racks.");
        // Message now filled but email without "@": the email check refuses it, and
        // contactMessages still returns "[]", showing that neither refusal reached the server.
        fill(form, R.id.email, "dana.visitor.test");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowToast.showedToast("Please enter valid email address"));
        assertEquals("[]", StubServer.contactMessages());

        fill(form, R.id.email, "dana@visitor.test");
        form.findViewById(R.id.send).performClick();
        assertEquals("Your message has been sent successfully.", alertMessage());
        // Pressing OK on the success alert closes the form.
        latestAlert().findViewById(R.id.tv_ok).performClick();
        assertTrue(form.isFinishing());
        String stored = StubServer.contactMessages();
        // The stored JSON is checked field by field with substring matches, so field order does
        // not matter; salon_id 801 comes from defaultSalon, and the whole stored string is the
        // failure message.
        for (String field : new String[]{"\"salon_id\":\"801\"", "\"name\":\"Dana Visitor\"", "\"email\":\"dana@visitor.test\"",
                "\"phone\":\"3055550199\"", "\"subject\":\"Parking\"", "\"message\":\"Please add bike racks.\""})
            assertTrue(stored, stored.contains(field));
    }

    // a failed send keeps the form and its input
    @Test
    public void contactFormStaysWithItsInputWhenTheSendFails() {
        ContactForm form = open(home(), R.id.home_contact_form, ContactForm.class);
        int[] ids = {R.id.name, R.id.email, R.id.phone, R.id.subject, R.id.message};
        String[] values = {"Dana Visitor", "dana@visitor.test", "3055550199", "Parking", "Please add bike racks."};
        for (int i = 0; i < ids.length; i++) fill(form, ids[i], values[i]);
        // With the stub server stopped, the request cannot connect and the app shows the
        // connection error alert.
        StubServer.stop(); // the device is offline
        form.findViewById(R.id.send).performClick();
        assertEquals("Cannot connect to the server. Please try again later.", alertMessage());
        latestAlert().findViewById(R.id.tv_ok).performClick();
        // After OK the form must still be open and its fields unchanged.
        assertFalse(form.isFinishing());
        assertEquals("Please add bike racks.", text(form, R.id.message));
        assertEquals("[]", StubServer.contactMessages());

        // Sending again without filling anything in proves the input that survived the failure is
        // the input that gets sent.
        StubServer.start(); // back online: the same input is sent
        form.findViewById(R.id.send).performClick();
        assertEquals("Your message has been sent successfully.", alertMessage());
        assertTrue(StubServer.contactMessages().contains("\"message\":\"Please add bike racks.\""));
    }

    @Test
    public void corporateHubIconsOpenTheirScreens() {
        CorporateOfficeActivity hub = open(home(), R.id.home_corporate, CorporateOfficeActivity.class);
        // ids and screens are parallel arrays: c_ic5 and specials both open WebviewLoad, and
        // myaccount opens BookLogin while no client is signed in.
        int[] ids = {R.id.c_ic1, R.id.c_ic2, R.id.c_ic3, R.id.c_ic4, R.id.c_ic5, R.id.c_ic6, R.id.specials, R.id.messages, R.id.myaccount};
        Class<?>[] screens = {ContactUs.class, AboutUs.class, GiftcardMain.class, Staff2List.class, WebviewLoad.class,
                ReviewDetail.class, WebviewLoad.class, Messages.class, BookLogin.class};
        for (int i = 0; i < ids.length; i++) {
            hub.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(hub).getComponent().getClassName());
        }

        // Once slc_id is stored, the same myaccount button opens ConfirmAppts instead of
        // BookLogin.
        Globals.savePreferences(hub, "slc_id", "42"); // signed in as client 42
        ConfirmAppts appts = launch(ConfirmAppts.class, expectStartedBy(hub, R.id.myaccount, ConfirmAppts.class));
        waitFor(() -> texts(appts.getWindow().getDecorView()).contains("Men's Haircut"));

        // The finish button closes the hub itself.
        hub.findViewById(R.id.finish).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void eventsListDetailCalendarAndImage() throws Exception {
        EventsList events = open(home(), R.id.home_events, EventsList.class);
        ListView list = events.findViewById(R.id.events_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Dates are shown as "MMM dd, yyyy" in US English, and dd zero-pads days below ten.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
        assertEquals(Arrays.asList("Spring open house", "Colour clinic"), rowTexts(list, R.id.title));
        assertEquals(Arrays.asList("Mini makeovers and refreshments.", "Free colour consultations."), rowTexts(list, R.id.desc));
        // The stub's events fall 14 and 21 days after today, so the expected strings are computed
        // from LocalDate.now() rather than written out.
        assertEquals(Arrays.asList(LocalDate.now().plusDays(14).format(shown), LocalDate.now().plusDays(21).format(shown)),
                rowTexts(list, R.id.date));

        // Clicking row 0 goes through the list's item-click path and must open EventDesc for that
        // event.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EventDesc desc = launch(EventDesc.class, expectStarted(events, EventDesc.class));
        assertEquals("Spring open house", text(desc, R.id.header_title_text));
        assertEquals("Mini makeovers and refreshments.", text(desc, R.id.content));
        ImageView image = desc.findViewById(R.id.event_image);
        assertEquals(View.VISIBLE, image.getVisibility());

        desc.findViewById(R.id.add_to_cal).performClick();
        Intent cal = nextStarted(desc);
        // Parsing the ISO date "yyyy-MM-dd" with SimpleDateFormat gives midnight of the event day
        // in the default time zone, in milliseconds; the calendar intent's beginTime and endTime
        // must both equal it.
        long day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(LocalDate.now().plusDays(14).toString()).getTime();
        assertEquals(Intent.ACTION_EDIT, cal.getAction());
        assertEquals("vnd.android.cursor.item/event", cal.getType());
        assertEquals(day, cal.getLongExtra("beginTime", 0));
        assertEquals(day, cal.getLongExtra("endTime", 0));
        assertEquals("Event of Salon - Spring open house", cal.getStringExtra("title"));
        assertEquals("Mini makeovers and refreshments.", cal.getStringExtra("description"));
        // eventLocation is expected as the latitude and longitude joined by a comma.
        assertEquals("25.7617,-80.1918", cal.getStringExtra("eventLocation"));

        // Tapping the event image opens an AlertDialog whose view holds a larger copy of it;
        // tapping that copy starts the zoom viewer with the full image URL.
        AlertDialog imageDialog = chooser(image::performClick);
        shadowOf(imageDialog).getView().findViewById(R.id.event_image).performClick();
        Intent zoom = expectStarted(desc, TouchImageViewActivity.class);
        assertEquals(Globals.BASE_URL + "images/event-spring.png", zoom.getStringExtra("image"));
        TouchImageViewActivity viewer = launch(TouchImageViewActivity.class, zoom);
        // The viewer's content root has the ImageView as its first child; the test waits for a
        // drawable, meaning the image has loaded.
        ImageView zoomed = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> zoomed.getDrawable() != null);
    }

    // a recycled row of an event without a picture shows none
    @Test
    public void eventWithoutAnImageShowsNoneInARecycledRow() {
        // Clears the image of event "2", which is the second row in the list.
        StubServer.setEvent("2", "image", "");
        EventsList events = open(home(), R.id.home_events, EventsList.class);
        ListView list = events.findViewById(R.id.events_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is built fresh and has a drawable; passing that same view as convertView for
        // position 1 copies the way ListView recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
        row = list.getAdapter().getView(1, row, list);
        assertEquals("Colour clinic", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Idling the main looper lets pending image work finish, so the null drawable shows that
        // the adapter cleared row 0's picture instead of leaving it in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((ImageView) row.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void videosListOpensTheVideo() {
        Videos videos = open(home(), R.id.home_videos, Videos.class);
        ListView list = videos.findViewById(R.id.video_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("HOW TO", text(videos, R.id.header_title_text));
        assertEquals(Arrays.asList("Blow-dry at home", "Caring for coloured hair"), rowTexts(list, R.id.video_title));

        // The row view has its own click handler, so clicking the view itself starts the player.
        list.getAdapter().getView(1, null, list).performClick();
        Intent intent = expectStarted(videos, VideoViewActivity.class);
        assertEquals("Caring for coloured hair", intent.getStringExtra("title"));
        assertEquals(Globals.BASE_URL + "videos/color-care.mp4", intent.getStringExtra("url"));
        VideoViewActivity player = launch(VideoViewActivity.class, intent);
        // The player's header shows the "title" extra it was started with.
        assertEquals("Caring for coloured hair", text(player, R.id.header_title_text));
    }

    // leaving while the list loads
    @Test
    public void leavingVideosWhileTheyLoadClosesTheLoadingDialog() {
        List<Runnable> download = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, so the download is still
        // pending when the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(download::add); // the reply comes after the screen is gone
        ActivityController<Videos> videos = Robolectric.buildActivity(Videos.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen must dismiss the loading dialog shown during setup.
        videos.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Running the held work and idling the looper delivers the reply to the destroyed screen;
        // the test passes if nothing throws there.
        download.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- helpers ---

    static SpaHome home() {
        // Each call builds a new intent from the application context, so every test gets its own
        // home screen.
        return launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
    }

    /** The map of the screen's map fragment, once the screen's own onMapReady has run. */
    static GoogleMap map(AppCompatActivity screen) {
        // A one-element array lets the callback lambda store the map; the callback comes later, so
        // the result is polled until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Clicks the view, checks the screen it starts and launches it. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        // Click, check the started screen's class, then launch the checked intent so the extras
        // come through unchanged.
        return launch(screen, expectStartedBy(from, viewId, screen));
    }

    /**
     * Fails unless the click started an activity whose component class is screen.
     */
    static Intent expectStartedBy(Activity from, int viewId, Class<?> screen) {
        from.findViewById(viewId).performClick();
        return expectStarted(from, screen);
    }

    /**
     * Returns the checked intent so that callers can also assert its extras.
     */
    static Intent expectStarted(Activity from, Class<?> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static List<String> rowTexts(ListView list, int id) {
        // Each row is built with a null convertView, so rows are read from the adapter directly,
        // whether or not they are on screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    static String[] texts(CharSequence[] items) {
        // Turns chooser items into Strings so they can be compared with a list of expected labels.
        String[] out = new String[items.length];
        for (int i = 0; i < items.length; i++) out[i] = items[i].toString();
        return out;
    }

    /** Runs the click and waits for the AlertDialog (not a progress dialog) it brings up. */
    static AlertDialog chooser(Runnable click) {
        // The previous latest alert is remembered so that a dialog left open by an earlier step is
        // not taken as the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click.run();
        AlertDialog[] d = new AlertDialog[1];
        // ProgressDialog extends AlertDialog, so loading dialogs are excluded explicitly, and the
        // dialog must also be showing.
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0] != before
                && !(d[0] instanceof ProgressDialog) && d[0].isShowing());
        return d[0];
    }

    /** The app's alert (CustomDialog) now showing, or null. */
    static CustomDialog latestAlert() {
        // Searches from the newest shown dialog backwards and returns the first CustomDialog still
        // showing; with none it returns null.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof CustomDialog && shown.get(i).isShowing()) return (CustomDialog) shown.get(i);
        return null;
    }

    /** Waits for the app's alert and returns its message. */
    static String alertMessage() {
        waitFor(() -> latestAlert() != null);
        // latestAlert() is called again after the wait, so the alert must still be showing when
        // its message is read.
        return ((TextView) latestAlert().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Newsletter: types the address into the prompt and presses OK (closing any alert first). */
    static void signUp(AboutUs about, String email) {
        // An earlier reply alert is closed first, so the next alertMessage() reads the new reply
        // and not the previous one.
        if (latestAlert() != null) latestAlert().findViewById(R.id.tv_ok).performClick();
        AlertDialog prompt = chooser(() -> about.findViewById(R.id.newsletter).performClick());
        ((EditText) shadowOf(prompt).getView()).setText(email);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
