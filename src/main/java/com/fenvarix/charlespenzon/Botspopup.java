/*
 * Turns a pushed message into an on-screen prompt and, once the user presses OK, routes to the
 * screen that matches the message's type code. onCreate reads the message and type extras, logs
 * them and opens a CustomDialog. The OK handler then picks a destination: it starts an activity
 * directly, calls a SpaHome or Globals helper, or sends a broadcast to an activity already on top.
 * The appointment and referral routes check the stored slc_id preference first. When it is blank
 * they fall back to a login screen chosen by Globals.LOGIN_SCREEN_TYPE. The popup always finishes
 * after OK, with no transition animation.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.CustomLogin;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyRegister;
import com.fenvarix.charlespenzon.refer.ReferMain;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.reviews.ReviewDetail;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

public class Botspopup extends Activity {
Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_botspopup);
        context = this;

        // Either extra may be absent. A null type skips all routing, so pressing OK just closes
        // the popup.
        String msg=getIntent().getStringExtra("message");
        String type=getIntent().getStringExtra("type");
        Globals.log(this, " getIntent().getData(): "+ getIntent().getData());
        Globals.log(this, " getIntent().toString() : "+ getIntent().toString());
        Globals.log(this, " type :: "+type);
        Globals.log(this, " msg :: "+msg);
        alertDialog(msg, type);

    }
    public  void alertDialog(final String message, final String type){
        new CustomDialog(context)
                .message(message)
                .positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
                    public void positiveButtonClick(CustomDialog dialog) {
                        // The result is set on every OK press, whatever type arrives.
                        setResult(RESULT_OK);
                        // Branches that only need an activity started fill notificationIntent. The
                        // others act at once and leave it null, so the shared launch step below
                        // skips them.
                        Intent notificationIntent=null;
                        //1-review,2-specials,3-appointments,7-events,10-available appointments
                        Globals.log(this, " Botspopup :: type : "+type);
                        System.out.print(type);
                        if(type!=null) {
                            // Type codes are compared as exact strings, so a value like "03" or "
                            // 3" matches no branch and the popup simply closes.
                            if (type.equals("1")) {

                                notificationIntent = new Intent(context, ReviewDetail.class);


                            } else if (type.equals("2")) {
                                SpaHome.specials(context);

                            } else if (type.equals("3")) {
                                // The popup is finished before appointment routing begins, and
                                // finish is called again at the end of the handler.
                                finish();
                                Utils.log(this, "AppointmentList :: type :" + type);
                                // If AppointmentList is already the top activity, it is not
                                // started again. Instead it gets a local broadcast whose action is
                                // its canonical class name, so its receiver must listen for
                                // exactly that action.
                                if (Globals.isTopActivity(context, AppointmentList.class)) {
                                    Utils.log(this, "AppointmentList :: isTopActivity()");
                                    LocalBroadcastManager
                                            .getInstance(context)
                                            .sendBroadcast(new Intent(AppointmentList.class.getCanonicalName()));
                                } else {
                                    // With integration enabled, the stored slc_id decides between
                                    // the list and a login screen. Without it, the list opens with
                                    // no check.
                                    if (Globals.IS_INTEGRATION_ENABLED == 1) {
                                        appointmentList(context);
                                    } else {
                                        checkAppt(context);
                                    }
                                }

                            } else if (type.equals("4")) {
                                notificationIntent = new Intent(context, MillList.class);
                                notificationIntent.putExtra("title", "My Confirmed Appointments");

                            } else if (type.equals("Customer alert")) {
                                // A customer alert opens a second, titled dialog that repeats the
                                // same message; the popup finishes only when its OK is pressed.
                                new CustomDialog(context)
                                        .title("Customer Alert")
                                        .message(message)
                                        .positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
                                            public void positiveButtonClick(CustomDialog dialog) {
                                                finish();
                                            }
                                        })
                                        .show();
                                return;
                            } else if (type.equals("6")) {
                                notificationIntent = new Intent(context, ScratchOff.class);
                            } else if (type.equals("7") || type.equals("Events")) {
                                SpaHome.events();
                            } else if (type.equals("10")) {//available appointments

                                // Available appointments are fetched by a Globals task that is
                                // given this activity as its context; it shows nothing on it.
                                new Globals.GetAvailableAppts(context).execute();

                            } else if (type.equals("11")) {

                                finish();
                                Utils.log(this, "ReferMain2 :: type :" + type);

                                // Referral routing follows the appointment case. ReferMain2 gets a
                                // broadcast if it is on top; otherwise referFriend2 runs when
                                // integration is enabled and referFriend when it is not.
                                if (Globals.isTopActivity(context, ReferMain2.class)) {
                                    Utils.log(this, "ReferMain2 :: isTopActivity()");
                                    LocalBroadcastManager
                                            .getInstance(context)
                                            .sendBroadcast(new Intent(ReferMain2.class.getCanonicalName()));
                                } else {
                                    if (Globals.IS_INTEGRATION_ENABLED == 1) {
                                        referFriend2(context);
                                    } else {
                                        referFriend(context);
                                    }
                                }
                            } else if (type.equals("12")) {
                                SpaHome.giftCards(context);
                            } else if (type.equals("13")) {
                                notificationIntent = new Intent(context, LoyaltyRegister.class);
                            } else if (type.equals("17")) {
                                Globals.bookOnline(context);
                            } else if (type.equals("18")) {
                            }

                            Globals.log(this, "notificationIntent : " + notificationIntent);
                            if (notificationIntent != null) {
                                // Every launch here clears any activities above an existing
                                // instance of the target and reuses that instance if it is on top.
                                // NEW_TASK is added as well.
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(notificationIntent);
                            }
                        }


                        // Every OK press but a customer alert's ends here, so unknown codes and
                        // type 18 just close the popup.
                        finish();

                    }
                }).show();
    }

    /**
     * Passing 0 for both animations removes the transition every time the popup closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Sends the user to a login screen: BookLogin when LOGIN_SCREEN_TYPE is 1, CustomLogin for any
     * other value. It uses the same reuse flags as the main launches.
     */
    void Appts(Context context){
        if(Globals.LOGIN_SCREEN_TYPE==1){
            Intent intentAppt = new Intent(context, BookLogin.class);
            intentAppt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentAppt);
        } else {
            Intent apptIntent = new Intent(context,
                    CustomLogin.class);
            apptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(apptIntent);
        }

    }
    void referFriend(Context context) {
        Intent refer = new Intent(context,
                ReferMain.class);
        refer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(refer);
    }
    /**
     * Sets LOGIN_TYPE to 2 and isAccorReferorCheckin to 2 before either branch, so both stay set
     * whether ReferMain2 or a login screen opens. A non-blank stored slc_id opens ReferMain2
     * directly, and a blank one goes through Appts.
     */
    void referFriend2(Context context) {
        Globals.LOGIN_TYPE=2;
        Globals.isAccorReferorCheckin = 2;
        String token = null;
        try {
            token = Globals.loadPreferences(context,
                    "slc_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (token.trim().length() > 0) {
            Intent refer = new Intent(context,
                    ReferMain2.class);
            refer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refer);

        }else{
            Appts(context);
        }
    }
    /**
     * Follows the same pattern with LOGIN_TYPE 6. A non-blank stored slc_id opens the list through
     * checkAppt, and a blank one sends the user to log in first.
     */
    void appointmentList(Context context) {
        Globals.LOGIN_TYPE=6;
        String token = Globals.loadPreferences(context, "slc_id");
        if (token.trim().length() > 0) {
            checkAppt(context);

        }else{
            Appts(context);
        }
    }
    void checkAppt(Context context){
        // AppointmentList.shouldShowAlert is set to 1 before the list starts, on every route that
        // reaches this method.
        AppointmentList.shouldShowAlert=1;
        Intent intent=new Intent(context, AppointmentList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
