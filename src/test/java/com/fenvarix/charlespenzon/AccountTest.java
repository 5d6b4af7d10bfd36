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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.home.MultiSalonHome;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.CheckAllAppts;
import com.fenvarix.charlespenzon.integration.CustomLogin;
import com.fenvarix.charlespenzon.integration.Login;
import com.fenvarix.charlespenzon.integration.MillRegister;
import com.fenvarix.charlespenzon.integration.NewAccount;
import com.fenvarix.charlespenzon.integration.Registration;
import com.fenvarix.charlespenzon.wacclientlib.LibServerMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

/** Log in (BookLogin, CustomLogin), forgot password, register (MillRegister). */
public class AccountTest extends AppTestBase {

    @Before
    public void defaults() {
        resetLoginState();
    }

    /** The login state a test may leave behind: screens left to close. */
    static void resetLoginState() {
        Globals.savedActivities.clear();
    }

    /** A test that chose the second salon leaves the app on the first one again, as it starts. */
    @After
    public void firstSalon() {
        if (Globals.SALON_ID != 801) chooseSalon(home(), 0);
    }

    /** Picks a salon in "Choose salon" (button 0 or 1) and returns the home it opens, once its settings are in. */
    static SpaHome chooseSalon(SpaHome home, int button) {
        MultiSalonHome chooser = open(home, R.id.home_choose_salon, MultiSalonHome.class);
        int id = button == 0 ? R.id.imageButton0 : R.id.imageButton1;
        waitFor(() -> chooser.findViewById(id) != null); // after the chooser's splash
        Globals.savePreferences(home, "show_cancel_appt", "");
        SpaHome chosen = open(chooser, id, SpaHome.class);
        waitFor(() -> Globals.loadPreferences(chosen, "show_cancel_appt").length() > 0);
        return chosen;
    }

    /** Launches the home screen and waits for the salon settings it loads. */
    static SpaHome home() {
        SpaHome home = launch(SpaHome.class, new Intent(RuntimeEnvironment.getApplication(), SpaHome.class));
        waitFor(() -> Globals.loadPreferences(home, "show_cancel_appt").length() > 0);
        return home;
    }

    /** Clicks the view with this id and launches the screen the activity starts next, which must be cls. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the app's alert (CustomDialog), closes it with its first button and returns its message. */
    static String alert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        dialog.findViewById(R.id.tv_ok).performClick();
        return message;
    }

    /** Waits for a platform AlertDialog (not a progress dialog) and returns it, still showing. */
    static AlertDialog alertDialog() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Signs Ann in through "My account" (BookLogin); returns the intent of the screen it routes to. */
    static Intent signIn(SpaHome home) {
        BookLogin login = open(home, R.id.home_my_account, BookLogin.class);
        type(login, R.id.emailEt, "ann@client.test");
        type(login, R.id.passwordEt, "secret1");
        login.findViewById(R.id.register).performClick();
        return nextStarted(login);
    }

    static final String NOT_FOUND = "We are unable to find your credentials, please register";

    @Test
    public void bookLoginChecksFieldsAndCredentialsThenOpensTheAccount() {
        SpaHome home = home();
        BookLogin login = open(home, R.id.home_my_account, BookLogin.class);
        login.findViewById(R.id.register).performClick();
        assertEquals("Please enter valid email address", alert());
        type(login, R.id.emailEt, "ann@client.test");
        login.findViewById(R.id.register).performClick();
        assertEquals("Please enter password", alert());

        type(login, R.id.passwordEt, "wrong-password");
        login.findViewById(R.id.register).performClick();
        AlertDialog refused = alertDialog();
        assertEquals(NOT_FOUND, message(refused));
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        type(login, R.id.passwordEt, "secret1");
        login.findViewById(R.id.register).performClick();
        // "My account" sets LOGIN_TYPE 1: the account screen, which lists Ann's upcoming appointment.
        Intent next = nextStarted(login);
        assertEquals(NewAccount.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        NewAccount account = launch(NewAccount.class, next);
        waitFor(() -> texts(account.findViewById(R.id.androidlist)).contains("Men's Haircut"));
    }

    /** Both login screens come back when the device turns (their saved state holds no pending action). */
    @Test
    public void loginScreensSurviveRotation() {
        BookLogin book = Robolectric.buildActivity(BookLogin.class).setup().recreate().get();
        assertTrue(book.findViewById(R.id.register).isShown());
        CustomLogin custom = Robolectric.buildActivity(CustomLogin.class).setup().recreate().get();
        assertTrue(custom.findViewById(R.id.register).isShown());
    }

    @Test
    public void customLoginOpensTheLoginScreenWhichChecksFieldsAndCredentials() {
        // The second salon's settings choose CustomLogin as the login screen.
        SpaHome home = chooseSalon(home(), 1);
        // Book online, signed out: LOGIN_TYPE 3 and the login screen of LOGIN_SCREEN_TYPE.
        CustomLogin custom = open(home, R.id.home_book_online, CustomLogin.class);
        // No saved credentials: the email button opens the Login screen.
        Login login = open(custom, R.id.email, Login.class);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Please enter valid email address", alert());
        type(login, R.id.emailEt, "ann@client.test");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Please enter password", alert());

        type(login, R.id.passwordEt, "wrong-password");
        login.findViewById(R.id.login_btn).performClick();
        AlertDialog refused = alertDialog();
        assertEquals(NOT_FOUND, message(refused));
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        type(login, R.id.passwordEt, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(BookOnline.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(custom.isFinishing());
    }

    @Test
    public void customLoginWithOutdatedSavedPasswordRegistersAndSignsInTheNewAccount() {
        SpaHome home = chooseSalon(home(), 1);
        // Credentials saved on this device by an earlier sign-in; the password is no longer valid.
        Globals.savePreferences(home, "reviewEmail", "ann@client.test");
        Globals.savePreferences(home, "integrationPwd", "old-password");
        CustomLogin custom = open(home, R.id.home_book_online, CustomLogin.class);
        custom.findViewById(R.id.email).performClick();
        AlertDialog refused = alertDialog();
        assertEquals(NOT_FOUND, message(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent toRegistration = nextStarted(custom);
        Registration registration = launch(Registration.class, toRegistration);
        type(registration, R.id.emailEt, "cara@client.test");
        type(registration, R.id.passwordEt, "cara-pass-1");
        type(registration, R.id.zipcodeEt, "33131");
        registration.findViewById(R.id.register_btn).performClick();
        waitFor(registration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // Back on CustomLogin, the new account signs in and online booking opens.
        shadowOf(custom).receiveResult(toRegistration, Activity.RESULT_OK, null);
        assertEquals(BookOnline.class.getName(), nextStarted(custom).getComponent().getClassName());
        assertEquals("cara@client.test", Globals.loadPreferences(home, "reviewEmail"));
    }

    @Test
    public void forgotPasswordOnBothLoginScreens() {
        CustomLogin custom = open(chooseSalon(home(), 1), R.id.home_book_online, CustomLogin.class);
        String[][] cases = {
                {"ann@client.test", "Please check your mail for password"},
                {"nobody@client.test", "No account was found for this e-mail address."}};
        for (String[] c : cases) {
            custom.findViewById(R.id.forgot_text).performClick();
            AlertDialog ask = alertDialog();
            ((EditText) shadowOf(ask).getView()).setText(c[0]);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(c[1], alert());
        }

        // Back on the first salon, which names no login screen, Book online opens BookLogin again.
        BookLogin login = open(chooseSalon(home(), 0), R.id.home_book_online, BookLogin.class);
        cases = new String[][]{
                {"ann@client.test", "Password reset instructions have been sent to ann@client.test."},
                {"nobody@client.test", "No account was found for nobody@client.test."}};
        for (String[] c : cases) {
            login.findViewById(R.id.forgot_text).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.et_input)).setText(c[0]);
            ask.findViewById(R.id.tv_ok).performClick();
            assertEquals(c[1], alert());
        }
    }

    @Test
    public void registerRefusesBadFormsThenCreatesTheAccountAndSignsIn() {
        SpaHome home = home();
        BookLogin login = open(home, R.id.home_my_account, BookLogin.class);
        MillRegister register = open(login, R.id.newuser_text, MillRegister.class);
        assertEquals("Please give us 24 hours notice to cancel or change an appointment.", alert()); // Agree

        type(register, R.id.first_name, "Cara");
        type(register, R.id.last_name, "Moss");
        type(register, R.id.email, "cara@client.test");
        type(register, R.id.password, "cara-pass-1");
        type(register, R.id.confirm_password, "cara-pass-1");
        type(register, R.id.mobile, "5551112222");
        // Under 18 is refused by the birthday picker: its last day is today 18 years ago.
        register.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(picker.getDatePicker().getMaxDate());
        Calendar eighteen = Calendar.getInstance();
        eighteen.add(Calendar.YEAR, -18);
        assertEquals(eighteen.get(Calendar.YEAR), latest.get(Calendar.YEAR));
        assertEquals(eighteen.get(Calendar.DAY_OF_YEAR), latest.get(Calendar.DAY_OF_YEAR));
        picker.updateDate(1990, Calendar.MAY, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/10/1990", ((TextView) register.findViewById(R.id.birthday)).getText().toString());
        register.findViewById(R.id.gender_female).performClick();

        // Without the privacy tick the register button is disabled.
        assertFalse(register.findViewById(R.id.register).isEnabled());
        register.findViewById(R.id.privacyPolicyLyt).performClick();
        assertTrue(register.findViewById(R.id.register).isEnabled());

        type(register, R.id.email, "cara@client");
        register.findViewById(R.id.register).performClick();
        assertEquals("Please enter valid email address", alert());
        type(register, R.id.email, "cara@client.test");
        type(register, R.id.mobile, "55511");
        register.findViewById(R.id.register).performClick();
        assertEquals("Please enter valid phone number", alert());
        type(register, R.id.mobile, "5551112222");
        type(register, R.id.password, "short");
        type(register, R.id.confirm_password, "short");
        register.findViewById(R.id.register).performClick();
        assertEquals("Your password should contain at least 8 characters", alert());
        type(register, R.id.password, "cara-pass-1");
        type(register, R.id.confirm_password, "cara-pass-1");

        // A taken email is refused by the server.
        type(register, R.id.email, "ann@client.test");
        register.findViewById(R.id.register).performClick();
        assertEquals("Email already registered", alert());

        type(register, R.id.email, "cara@client.test");
        register.findViewById(R.id.register).performClick();
        Intent next = nextStarted(register);
        assertEquals(NewAccount.class.getName(), next.getComponent().getClassName());
        // Signed in as the new client, who has no appointments yet.
        launch(NewAccount.class, next);
        assertEquals("No Appointments found", alert());

        // The account is stored: its email and password sign in on the login screen.
        CheckAllAppts check = open(home, R.id.home_check_appts, CheckAllAppts.class);
        BookLogin again = open(check, R.id.confirmedappts, BookLogin.class);
        assertEquals("cara@client.test", ((TextView) again.findViewById(R.id.emailEt)).getText().toString());
        type(again, R.id.passwordEt, "cara-pass-1");
        again.findViewById(R.id.register).performClick();
        assertEquals("View History", shadowOf(alertDialog()).getTitle().toString());
    }

    /** The client library's registration logs the reply, not the form with its password and personal details. */
    @Test
    public void libraryRegistrationKeepsPasswordAndDetailsOutOfTheLog() {
        Globals.RegistrationId = "device-test-1"; // the form's token
        String reply = LibServerMethod.doMillRegister(Globals.BASE_URL + "online_booking_api/salonbizuserregister/801",
                "Dana", "Reed", "female", "5553334444", "", "dana@client.test", "05/10/1990", "dana-pass-1",
                "1", "1", "0", "0");
        Globals.RegistrationId = "";
        assertTrue(reply, reply.contains("Your account has been created"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String msg = String.valueOf(item.msg);
            assertFalse(msg, msg.contains("dana-pass-1") || msg.contains("05/10/1990"));
        }
    }
}
