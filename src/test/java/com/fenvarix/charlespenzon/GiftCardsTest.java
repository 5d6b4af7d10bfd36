/*
 * Drives the gift card screens end to end under Robolectric, starting from SpaHome and following
 * each started Intent into the next activity, with replies coming from StubServer. Shared helpers
 * open the menu, tap a view and launch the screen it starts, wait for and read alerts, fill the
 * purchase form, and fetch the payment page without following redirects so that its redirect can
 * be handed to the WebView's client by hand. The tests cover the menu, unpaid and paid purchases,
 * adding codes, the saved cards list, the FAQ and the balance lookup. Static Globals and scanner
 * state are reset after each test.
 */
package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.giftcards.CheckGiftcardBalance;
import com.fenvarix.charlespenzon.giftcards.GiftcardAdd;
import com.fenvarix.charlespenzon.giftcards.GiftcardFAQ;
import com.fenvarix.charlespenzon.giftcards.GiftcardGive1;
import com.fenvarix.charlespenzon.giftcards.GiftcardGive2;
import com.fenvarix.charlespenzon.giftcards.GiftcardImageList;
import com.fenvarix.charlespenzon.giftcards.GiftcardMain;
import com.fenvarix.charlespenzon.giftcards.GiftcardMy;
import com.fenvarix.charlespenzon.giftcards.GiftcardMyDetails;
import com.fenvarix.charlespenzon.giftcards.ShowgiftcardBalende;
import com.fenvarix.charlespenzon.giftcards.Webviewpayment;
import com.fenvarix.charlespenzon.integration.BookLogin;

import net.sourceforge.zbar.ImageScanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The gift card menu, buying, adding, my cards, FAQ and balance. */
public class GiftCardsTest extends AppTestBase {

    /**
     * Globals and the scanner's decoded text are static, so they outlive a test; resetting them
     * here keeps a registration id, saved activities or a scanned code from one test out of the
     * next.
     */
    @After
    public void noDevice() {
        Globals.RegistrationId = "";
        Globals.savedActivities.clear();
        ImageScanner.setDecodedText(null);
    }

    /** SpaHome "Gift Cards". */
    static GiftcardMain menu() {
        // A fresh SpaHome is launched on each call, so every helper that uses menu starts from a
        // new home screen instead of reusing one.
        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        return open(home, R.id.home_gift_cards, GiftcardMain.class);
    }

    /** Taps the view and returns the screen it starts, which must be of the class given. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        // The tap must start an activity of the given class; the class name check fails the test
        // before anything is launched if the tap led elsewhere.
        from.findViewById(id).performClick();
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** Waits for an alert (not a progress dialog) and returns it. */
    static Dialog alert() {
        // Progress dialogs are skipped because network screens can show one before the result
        // alert, and the dialog must be showing, so an alert dismissed earlier in the test does
        // not count.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the alert shown next; the alert is closed, unless it is an AlertDialog. */
    static String alertMessage() {
        // A CustomDialog is dismissed before its text is read, while an AlertDialog stays open so
        // callers can press its buttons; any other dialog type fails the cast below.
        Dialog d = alert();
        if (d instanceof CustomDialog) {
            d.dismiss();
            return ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
        }
        return shadowOf((AlertDialog) d).getMessage().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Menu "Add", types the code and taps Add; returns the message shown (its OK closes the screen). */
    static String addCard(String code) {
        // Each call opens a new menu and add screen, so one test can add several codes in turn.
        GiftcardAdd add = open(menu(), R.id.giftcard_add, GiftcardAdd.class);
        ((EditText) add.findViewById(R.id.code)).setText(code);
        add.findViewById(R.id.addlayout).performClick();
        // The message is read before OK is pressed, since pressing OK closes the add screen.
        String msg = alertMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return msg;
    }

    /** Menu "Give": picks the first design, fills the form for $50 and taps Buy. */
    static GiftcardGive2 buyFiftyDollarCard() {
        GiftcardMain menu = menu();
        menu.findViewById(R.id.giftcard_give).performClick();
        // GiftcardGive1 is built through a controller rather than launch so the test can pause and
        // resume it after a design is picked.
        ActivityController<GiftcardGive1> give1 = Robolectric.buildActivity(GiftcardGive1.class, nextStarted(menu)).setup();
        // Setup leaves a dialog up while the screen loads; the design button is tapped only once
        // it has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        GiftcardImageList designs = open(give1.get(), R.id.choose_design, GiftcardImageList.class);
        ListView list = designs.findViewById(R.id.lv_reviews);
        // The design list must hold exactly two entries; clicking position 0 with id 0 then picks
        // the first, and the list screen must close itself after the pick.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(designs.isFinishing());
        // Pausing and resuming gives Give1 the same lifecycle it goes through on returning from
        // the list; the selected design view must be visible afterward.
        give1.pause().resume();
        assertEquals(View.VISIBLE, give1.get().findViewById(R.id.selected_design).getVisibility());

        GiftcardGive2 form = open(give1.get(), R.id.next, GiftcardGive2.class);
        ((EditText) form.findViewById(R.id.your_name)).setText("Ann Tester");
        ((EditText) form.findViewById(R.id.your_email)).setText("ann@client.test");
        ((EditText) form.findViewById(R.id.recipient_name)).setText("Bob Client");
        ((EditText) form.findViewById(R.id.recipient_email)).setText("bob@client.test");
        ((EditText) form.findViewById(R.id.message)).setText("Enjoy!");
        ((EditText) form.findViewById(R.id.amount)).setText("50");
        // The amount 50 entered above is what the payment URL must carry as amount=50; callers
        // read the Intent that Buy starts with nextStarted.
        form.findViewById(R.id.buy).performClick();
        return form;
    }

    /**
     * Requests the payment page as the WebView would, without following redirects, so that the
     * redirect the page sends (if any) can be handed to the app's WebViewClient.
     */
    static HttpURLConnection requestPage(String url) throws Exception {
        // With redirects off, a 302 stays the response so its Location header can be read;
        // getResponseCode sends the request and throws on an I/O failure.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.getResponseCode();
        return c;
    }

    static String body(HttpURLConnection c) throws Exception {
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8, and
        // is only called after a 200 has been asserted, since getInputStream throws on error
        // codes.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void menuOpensItsFourScreens() {
        GiftcardMain menu = menu();
        // The two arrays are parallel: index i pairs a button with the screen it must start, so
        // they must keep the same length and order.
        int[] buttons = {R.id.giftcard_give, R.id.giftcard_add, R.id.giftcard_my, R.id.giftcard_faq};
        Class<?>[] screens = {GiftcardGive1.class, GiftcardAdd.class, GiftcardMy.class, GiftcardFAQ.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each started Intent is only checked, not launched, so the menu stays the screen that
            // receives the next tap.
            assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
        }
    }

    @Test
    public void buyingStopsAtTheUnpaidPaymentPage() throws Exception {
        GiftcardGive2 form = buyFiftyDollarCard();
        Intent payment = nextStarted(form);
        assertEquals(Webviewpayment.class.getName(), payment.getComponent().getClassName());
        String url = payment.getStringExtra("url");
        // The URL is also the assertion message, so a failure shows the actual value; it must
        // start with the base URL followed by giftcard/pay?amount=50.
        assertTrue(url, url.startsWith(Globals.BASE_URL + "giftcard/pay?amount=50"));
        Webviewpayment page = launch(Webviewpayment.class, payment);
        // The WebView must load exactly the URL passed in the Intent.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The billing page answers unpaid: no redirect to salonapp://paymentResult, just its text.
        HttpURLConnection c = requestPage(url);
        assertEquals(200, c.getResponseCode());
        assertNull(c.getHeaderField("Location"));
        assertTrue(body(c).contains("The payment has not been completed."));

        // The user leaves the page with Back; the form learns that nothing was bought.
        page.onBackPressed();
        // Back is expected to set RESULT_OK, not RESULT_CANCELED; that result is handed to the
        // form through receiveResult, and the form must still report that nothing was bought.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(form).receiveResult(payment, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("The payment was not completed, so no gift card was purchased.", alertMessage());
    }

    @Test
    public void paidPurchaseRegistersTheCard() throws Exception {
        StubServer.setPaymentsSucceed(true); // test only: the billing stand-in reports the payment as made
        GiftcardGive2 form = buyFiftyDollarCard();
        Intent payment = nextStarted(form);
        Webviewpayment page = launch(Webviewpayment.class, payment);

        HttpURLConnection c = requestPage(payment.getStringExtra("url"));
        // With payments succeeding, the page answers 302 and its Location carries success=true and
        // an orderId.
        assertEquals(302, c.getResponseCode());
        String redirect = c.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("salonapp://paymentResult?success=true&orderId="));
        WebView web = page.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        Dialog thanks = alert();
        assertEquals("Thank you!", shadowOf((AlertDialog) thanks).getTitle().toString());
        // Group 1 is the certificate number, any run of non-space characters before the period,
        // and group 2 a transaction id of SN- and digits; a message like "Your gift certificate
        // number is AB12. Your transaction id SN-7" gives AB12 and SN-7.
        Matcher m = Pattern.compile("Your gift certificate number is (\\S+)\\. .*transaction id (SN-\\d+)")
                .matcher(shadowOf((AlertDialog) thanks).getMessage().toString());
        assertTrue(m.find());
        ((AlertDialog) thanks).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the thank-you alert must lead back to GiftcardGive1.
        assertEquals(GiftcardGive1.class.getName(), nextStarted(page).getComponent().getClassName());

        // Stored: the new card's number is now a valid gift card.
        assertEquals("Congratulations. The card has been added to your gift cards.", addCard(m.group(1)));
    }

    @Test
    public void paidPurchaseWithAnUnreadableOrderTellsTheUser() throws Exception {
        StubServer.setPaymentsSucceed(true);
        Intent payment = nextStarted(buyFiftyDollarCard());
        Webviewpayment page = launch(Webviewpayment.class, payment);
        String redirect = requestPage(payment.getStringExtra("url")).getHeaderField("Location");
        WebView web = page.findViewById(R.id.webView1);
        // The orderId is taken from the redirect so that the expected message can quote the same
        // value.
        String orderId = Uri.parse(redirect).getQueryParameter("orderId");
        // the order reply leaves out its gift cards, as a malformed reply would
        StubServer.replyNext("redleaf/YOUR_APP_ID/order", "{\"success\":\"true\",\"data\":{\"order\":{\"id\":\"" + orderId + "\"}}}");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Even with the order reply lacking its gift cards, the user is told the payment went
        // through and is given the orderId to keep.
        assertEquals("Payment successful, but the server isn't available. Please save the order id " + orderId
                + ", and contact support.", alertMessage());
    }

    @Test
    public void addScannedCardThenTypedAgain() {
        // Both permissions are granted up front so that tapping Scan goes straight to
        // ScannerActivity, as the next assertion requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GiftcardAdd add = open(menu(), R.id.giftcard_add, GiftcardAdd.class);
        add.findViewById(R.id.scan).performClick();
        Intent scan = nextStarted(add);
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The decoded text is set before the scanner is created; the scanner's result is then
        // handed back to the add screen, whose code field must show GC-1001.
        ImageScanner.setDecodedText("GC-1001");
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).create().get();
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("GC-1001", text(add, R.id.code));

        add.findViewById(R.id.addlayout).performClick();
        assertEquals("Congratulations. The card has been added to your gift cards.", alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the success alert must close the add screen.
        waitFor(add::isFinishing);

        // Adding the same code again through a new add screen must be refused, which shows that
        // the first add was stored.
        assertEquals("This giftcard has already been added.", addCard("GC-1001"));
    }

    @Test
    public void addRefusesShortUnknownAndUsedCodes() {
        // One add screen is reused for three codes that fail in different ways: GC-1 is rejected
        // as not a valid number, GC-9999 as an unknown voucher, and GC-1002 as already used.
        GiftcardAdd add = open(menu(), R.id.giftcard_add, GiftcardAdd.class);
        EditText code = add.findViewById(R.id.code);
        code.setText("GC-1");
        add.findViewById(R.id.addlayout).performClick();
        assertEquals("Please enter a valid giftcertificate number", alertMessage());
        code.setText("GC-9999");
        add.findViewById(R.id.addlayout).performClick();
        assertEquals("Invalid voucher", alertMessage());
        code.setText("GC-1002");
        add.findViewById(R.id.addlayout).performClick();
        assertEquals("This gift card has already been used.", alertMessage());
    }

    @Test
    public void myCardsListTheSavedCardsAndTheirDetails() throws Exception {
        open(menu(), R.id.giftcard_my, GiftcardMy.class);
        // With no saved cards the screen shows an alert instead of rows.
        assertEquals("No giftcards available", alertMessage());

        addCard("GC-1001");
        GiftcardMy my = open(menu(), R.id.giftcard_my, GiftcardMy.class);
        ListView list = my.findViewById(R.id.lv_reviews);
        // Rows arrive after the screen opens, so the test waits for exactly one before reading it.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("$50.00", ((TextView) row.findViewById(R.id.value)).getText().toString());
        row.findViewById(R.id.moreInfo).performClick();
        Intent next = nextStarted(my);
        assertEquals(GiftcardMyDetails.class.getName(), next.getComponent().getClassName());
        GiftcardMyDetails details = launch(GiftcardMyDetails.class, next);
        assertEquals("GC-1001", text(details, R.id.voucher));
        assertEquals("Value: $ 50.00", text(details, R.id.value));
        assertEquals("From: Ann Tester", text(details, R.id.from));
        // The sender and message come from the GC-1001 card record, not from the purchase form,
        // which uses "Enjoy!".
        assertEquals("Message: Happy birthday!", text(details, R.id.message));

        // After the process was killed, the details screen comes back without its card: it closes.
        Field card = GiftcardMyDetails.class.getDeclaredField("giftcardObj");
        // The field is set with a null target, so it is static; clearing it mimics a restarted
        // process that lost the card, and relaunching with the same Intent must make the screen
        // finish itself.
        card.setAccessible(true);
        card.set(null, null);
        assertTrue(launch(GiftcardMyDetails.class, next).isFinishing());
    }

    @Test
    public void faqShowsTheServersText() {
        GiftcardFAQ faq = open(menu(), R.id.giftcard_faq, GiftcardFAQ.class);
        // The FAQ text arrives after the screen opens, so the test waits until it is non-empty
        // before comparing.
        waitFor(() -> text(faq, R.id.textView2).length() > 0);
        assertEquals("FAQ", text(faq, R.id.textView1));
        assertEquals("Gift cards never expire. They can be used at every location for any service or product.",
                text(faq, R.id.textView2));
    }

    @Test
    public void balanceBySerialNumber() {
        // The balance screen is offered after signing in from an "Appointments" message (LOGIN_TYPE 6).
        Globals.RegistrationId = "device-test-1";
        // The notification is filed under the registration id set above, so Messages lists an
        // "Appointments" entry for this device.
        StubServer.addNotification("device-test-1", "Appointments", "Your appointments");
        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        Messages messages = open(home, R.id.home_messages, Messages.class);
        ListView list = messages.findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Each row is checked by its title rather than by position, and every row titled
        // "Appointments" is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.message_title)).getText().toString().equals("Appointments"))
                row.performClick();
        }
        Intent next = nextStarted(messages);
        assertEquals(BookLogin.class.getName(), next.getComponent().getClassName());
        BookLogin login = launch(BookLogin.class, next);
        ((EditText) login.findViewById(R.id.emailEt)).setText("ann@client.test");
        ((EditText) login.findViewById(R.id.passwordEt)).setText("secret1");
        // The sign-in tap must bring up a "Gift Cards" chooser whose second item opens
        // CheckGiftcardBalance.
        login.findViewById(R.id.register).performClick();
        Dialog choices = alert();
        assertEquals("Gift Cards", shadowOf((AlertDialog) choices).getTitle().toString());
        shadowOf((AlertDialog) choices).clickOnItem(1); // "Gift Card Balance"
        next = nextStarted(login);
        assertEquals(CheckGiftcardBalance.class.getName(), next.getComponent().getClassName());
        CheckGiftcardBalance check = launch(CheckGiftcardBalance.class, next);

        EditText serial = check.findViewById(R.id.giftacrd);
        // Searching with an empty field must prompt for a number instead of starting a lookup.
        check.findViewById(R.id.search).performClick();
        assertEquals("Please enter your giftcard number.", alertMessage());
        serial.setText("SN-9999");
        check.findViewById(R.id.search).performClick();
        assertEquals("No gift card was found for this serial number.", alertMessage());
        // After a serial with no match, the field is cleared.
        assertEquals("", serial.getText().toString());
        serial.setText("SN-1001");
        check.findViewById(R.id.search).performClick();
        // A known serial starts the balance screen, which must show the $50.00 balance and the
        // serial searched for.
        next = nextStarted(check);
        assertEquals(ShowgiftcardBalende.class.getName(), next.getComponent().getClassName());
        ShowgiftcardBalende shown = launch(ShowgiftcardBalende.class, next);
        assertEquals("$50.00", text(shown, R.id.balance));
        assertEquals("SN-1001", text(shown, R.id.serial));
    }
}
