/*
 * Sends the app's pushpops broadcast the way a push service would, then follows the popup screen
 * it starts and where that popup's OK leads. push sends the broadcast, checks that exactly one
 * Botspopup start results, launches it and checks the alert's message. ok presses that alert's OK
 * and returns the next intent started from the running home screen. In okRoutesByType, the signIn
 * partway through changes where types 3, 11 and 17 lead, so the order of its steps matters. The
 * alert, text, signIn and assertOpens helpers come from MessagesTest.
 */
package com.fenvarix.charlespenzon;

import static com.fenvarix.charlespenzon.MessagesTest.alert;
import static com.fenvarix.charlespenzon.MessagesTest.assertOpens;
import static com.fenvarix.charlespenzon.MessagesTest.signIn;
import static com.fenvarix.charlespenzon.MessagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.events.EventsList;
import com.fenvarix.charlespenzon.giftcards.GiftcardMain;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyRegister;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.reviews.ReviewDetail;
import com.fenvarix.charlespenzon.webview.WebviewLoad;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The push broadcast opens the popup, whose OK routes by the message type. */
public class PushPopsTest extends AppTestBase {

    @After
    public void cleanUp() {
        // The static savedActivities collection is cleared after each test so that no popups or
        // screens carry over.
        Globals.savedActivities.clear();
    }

    /** Sends the push broadcast as the push service would, and opens the popup it starts. */
    static Botspopup push(SpaHome running, String type, String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The action is the package name plus ".pushpops", sent with the default category and with
        // the message and type as extras.
        app.sendBroadcast(new Intent(app.getPackageName() + ".pushpops").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("message", message).putExtra("type", type));
        Intent popup = nextStarted(running);
        assertOpens(Botspopup.class, popup);
        // one receiver on this API level: one popup per push
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the application must record no further start, which confirms that the push
        // produced only one popup.
        assertNull(shadowOf(app).getNextStartedActivity());
        Botspopup screen = launch(Botspopup.class, popup);
        // The popup shows the pushed message in a CustomDialog's tv_message view.
        assertEquals(message, text(alert().getWindow().getDecorView(), R.id.tv_message));
        return screen;
    }

    /** Presses the popup's OK and returns what it opens. */
    static Intent ok(SpaHome running, Botspopup popup) {
        alert().findViewById(R.id.tv_ok).performClick();
        // Pressing OK finishes the popup before the routed screen starts from home.
        assertTrue(popup.isFinishing());
        return nextStarted(running);
    }

    @Test
    public void okRoutesByType() {
        SpaHome home = MessagesTest.home();
        assertOpens(ReviewDetail.class, ok(home, push(home, "1", "Tell us how we did")));
        // Push types are numeric codes here, for example "2" for specials, rather than the names
        // the message list uses.
        Intent specials = ok(home, push(home, "2", "New specials"));
        assertOpens(WebviewLoad.class, specials);
        assertEquals("Specials", specials.getStringExtra("title"));
        assertOpens(MillList.class, ok(home, push(home, "4", "Appointment confirmed")));
        assertOpens(ScratchOff.class, ok(home, push(home, "6", "Scratch and win")));
        assertOpens(EventsList.class, ok(home, push(home, "7", "Spring event")));
        assertOpens(LastMinuteAppts.class, ok(home, push(home, "10", "Openings today")));
        assertOpens(GiftcardMain.class, ok(home, push(home, "12", "Gift cards")));
        assertOpens(LoyaltyRegister.class, ok(home, push(home, "13", "Join our loyalty program")));
        // Type "18" only closes the popup; idling lets any start posted by the click happen before
        // the null check.
        Botspopup quiet = push(home, "18", "Thank you");
        alert().findViewById(R.id.tv_ok).performClick();
        assertTrue(quiet.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // Signed out, appointments, referrals and booking sign in first; signed in, they open.
        assertOpens(BookLogin.class, ok(home, push(home, "3", "Your appointment")));
        assertOpens(BookLogin.class, ok(home, push(home, "11", "Refer a friend")));
        assertOpens(BookOnline.class, nextStarted(signIn(ok(home, push(home, "17", "Book now")))));
        assertOpens(AppointmentList.class, ok(home, push(home, "3", "Your appointment")));
        assertOpens(ReferMain2.class, ok(home, push(home, "11", "Refer a friend")));
        assertOpens(BookOnline.class, ok(home, push(home, "17", "Book now")));
    }

    @Test
    public void customerAlertStaysUntilItsOk() {
        SpaHome home = MessagesTest.home();
        // For this type, the first OK replaces the dialog with a second one titled Customer Alert,
        // and the popup finishes only after that second OK.
        Botspopup popup = push(home, "Customer alert", "We are closed on Monday");
        Dialog first = alert();
        first.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = alert();
        assertFalse(popup.isFinishing());
        assertTrue(second.isShowing());
        assertEquals("Customer Alert", text(second.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("We are closed on Monday", text(second.getWindow().getDecorView(), R.id.tv_message));
        second.findViewById(R.id.tv_ok).performClick();
        assertTrue(popup.isFinishing());
    }
}
