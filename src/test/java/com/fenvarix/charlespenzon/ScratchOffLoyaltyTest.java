package com.fenvarix.charlespenzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyAuth;
import com.fenvarix.charlespenzon.loyalty.LoyaltyMain;
import com.fenvarix.charlespenzon.loyalty.LoyaltyRegister;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class ScratchOffLoyaltyTest extends AppTestBase {

    /** Opens SpaHome, taps the button and returns the intent it starts. */
    static Intent fromHome(int buttonId) {
        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        home.findViewById(buttonId).performClick();
        return nextStarted(home);
    }

    /** Waits for the app's alert (CustomDialog), returns its message and taps OK. */
    static String alertOk() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_message) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
        d.findViewById(R.id.tv_ok).performClick();
        return message;
    }

    /** Waits until no progress dialog is showing and the reply's broadcast is handled. */
    static void settle() {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowLooper.idleMainLooper();
    }

    /** The host's Google account, which ScratchOff sends as the device id. */
    static void deviceAccount(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
    }

    static ScratchOff openScratchOff() {
        return launch(ScratchOff.class, fromHome(R.id.home_scratch_off));
    }

    /** Scratches the card and waits for the draw's reply in the label. */
    static TextView scratch(ScratchOff s) {
        View card = s.findViewById(R.id.img1);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 60, 0));
        TextView label = s.findViewById(R.id.label);
        waitFor(() -> label.getText().length() > 0);
        return label;
    }

    static AlertDialog openClaim(ScratchOff s) {
        s.findViewById(R.id.claim2).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scratchOffWinClaimThenRefusedSameDayAndLoss() {
        deviceAccount("new.player@device.test");
        ScratchOff s = openScratchOff();
        settle();
        TextView label = scratch(s);
        assertEquals("Congratulations!! You won \nFree blowout\nClick the Claim button below to claim your gift.",
                label.getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.claim).getVisibility());

        // Empty fields are refused.
        openClaim(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter all the fields", alertOk());

        AlertDialog claim = openClaim(s);
        ((EditText) claim.findViewById(R.id.username)).setText("New Player");
        ((EditText) claim.findViewById(R.id.emailAddr)).setText("new.player@client.test");
        claim.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Congratulations. The voucher code has been emailed to you.", alertOk());
        assertTrue(s.isFinishing());

        // The play was stored: the same device is refused for the rest of the day.
        ScratchOff again = openScratchOff();
        assertEquals("You have already played today. Come back tomorrow!", alertOk());
        assertTrue(again.isFinishing());

        // The next draw of the prize table is a loss: its message is shown and there is no claim.
        deviceAccount("second.player@device.test");
        ScratchOff other = openScratchOff();
        settle();
        assertEquals("Better luck next time!", scratch(other).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.claim).getVisibility());
    }

    @Test
    public void scratchOffWithTheAndroidIdScratchedBeforeTheTrialReply() {
        // No Google account, and the device id is refused (newer platforms): the Android id names the device.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // ScratchOff reads it through Settings.System, which on a device hands on Settings.Secure's value.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent intent = fromHome(R.id.home_scratch_off);
        // A slow network: the trial request is answered only after the user has scratched.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ScratchOff s = launch(ScratchOff.class, intent);
        s.findViewById(R.id.img1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        TextView label = s.findViewById(R.id.label);
        waitFor(() -> label.getText().length() > 0);
        assertTrue(label.getText().toString().startsWith("Congratulations!! You won"));
    }

    /** Submits the code in LoyaltyAuth, opened from LoyaltyMain's button, and waits for the reply. */
    static LoyaltyAuth validate(LoyaltyMain main, String code) {
        main.findViewById(R.id.validate).performClick();
        LoyaltyAuth auth = launch(LoyaltyAuth.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ((EditText) auth.findViewById(R.id.editText1)).setText(code);
        auth.findViewById(R.id.button1).performClick();
        settle();
        return auth;
    }

    /** Hands LoyaltyAuth's result back to LoyaltyMain, as the system does when it finishes. */
    static void returnResult(LoyaltyMain main, LoyaltyAuth auth) {
        assertTrue(auth.isFinishing());
        shadowOf(main).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    @Test
    public void loyaltyPunchesFullCardWoohooWrongAndEmptyCode() {
        // No member id on the device yet: LoyaltyMain sends the user to sign up, which finds member 71.
        LoyaltyMain first = launch(LoyaltyMain.class, fromHome(R.id.home_loyalty));
        LoyaltyRegister register = launch(LoyaltyRegister.class, nextStarted(first));
        ((EditText) register.findViewById(R.id.user_name)).setText("Ann Tester");
        ((EditText) register.findViewById(R.id.user_email)).setText("ann@client.test");
        register.findViewById(R.id.register).performClick();
        assertEquals("Welcome to the loyalty program", alertOk());
        LoyaltyMain main = launch(LoyaltyMain.class, nextStarted(register));
        TextView status = main.findViewById(R.id.status);

        // Member 71 has 4 of 5 punches: a valid code fills the card.
        returnResult(main, validate(main, "1234"));
        String full = "Your card is full! Enjoy your reward.\nYou have also earned a scratch-off play!";
        assertEquals(full, alertOk());
        assertEquals(full, status.getText().toString());

        // The next valid code starts a new card: WOOHOO, then LoyaltyMain shows the stored count.
        LoyaltyAuth auth = validate(main, "1234");
        Dialog woohoo = ShadowDialog.getLatestDialog();
        assertEquals("WOOHOO!", ((TextView) woohoo.findViewById(R.id.text_dialog)).getText().toString());
        assertEquals("Your purchase has been validated!", ((TextView) woohoo.findViewById(R.id.text)).getText().toString());
        woohoo.findViewById(R.id.ok).performClick();
        returnResult(main, auth);
        assertEquals("Punch added: 1 of 5.", status.getText().toString());

        // An unreadable reply after that success is not taken for another one.
        StubServer.replyNext("wsloyalty/set_user_punch", "<html>Bad gateway</html>");
        validate(main, "1234");
        assertEquals("Please check the Authorization code and try again.", alertOk());

        validate(main, "9999");
        assertEquals("Please check the Authorization code and try again.", alertOk());

        validate(main, "");
        assertEquals("Please enter code", alertOk());
    }
}
