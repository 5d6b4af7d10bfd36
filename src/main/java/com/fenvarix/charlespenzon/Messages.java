/*
 * Lists the push notifications stored for this device and loyalty user, and routes a tap on one to
 * the screen its type names. onCreate binds an empty pushList to MessageAdapter and starts
 * GetMessages. That task fetches Globals.URL_NOTIFICATIONS with getUdid() and the saved user_id,
 * refills pushList from the notifications array and tells the adapter to redraw. Each row shows
 * type, message and date, plus a QR image and a redeemed flag when QR_link is set; tapping the
 * image opens a dialog with the QR code. The static ctx and startActivity let row listeners launch
 * screens only when the network is up, and otherwise show an alert.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.bookonline.BookOnline;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.imagegallery.ImageAlbum;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.customviews.CustomDialog;
import com.fenvarix.charlespenzon.giftcards.GiftcardMain;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.integration.BookLogin;
import com.fenvarix.charlespenzon.integration.CustomLogin;
import com.fenvarix.charlespenzon.integration.MillList;
import com.fenvarix.charlespenzon.lottery.ScratchOff;
import com.fenvarix.charlespenzon.loyalty.LoyaltyRegister;
import com.fenvarix.charlespenzon.refer.ReferMain;
import com.fenvarix.charlespenzon.refer.ReferMain2;
import com.fenvarix.charlespenzon.reviews.ReviewDetail;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends Activity {
    ArrayList<HashMap<String, String>> pushList;
    ListView listView;
    MessageAdapter adapter;
    /**
     * Static and overwritten by each onCreate; the static startActivity below needs it set before
     * any row is tapped.
     */
    static Context ctx;
    String slcidStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagelist);

        Header header=(Header)findViewById(R.id.header);
        header.setActivityAndTitle(this,"Messages");

        ctx = this;

        pushList = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.messageList);
        adapter = new MessageAdapter(ctx);
        listView.setAdapter(adapter);

        new GetMessages().execute();
    }

    /**
     * Sets LOGIN_TYPE to 6 before routing. A non-blank saved slc_id goes straight to the
     * appointment list; a blank one goes to the login screen chosen by Appts.
     */
    void appointmentList() {
        Globals.LOGIN_TYPE = 6;
        slcidStr = Globals.loadPreferences(ctx, "slc_id");

        if (slcidStr.trim().length() > 0) {
            checkAppt();
        } else {
            Appts();
        }
    }

    /**
     * Takes a Class rather than an Intent, so it sits beside Activity.startActivity(Intent) as an
     * overload. Launches made by class name go through ctx and the internet check, and a missing
     * connection shows an alert instead.
     */
    static void startActivity(Class clazz) {
        if (NetworkGlobals.haveInternet(ctx)) {
            ctx.startActivity(new Intent(ctx, clazz));
        } else {
            Utils.showIosAlert((Activity) ctx, "", "Please check your internet connection.");
        }

    }

    /**
     * LOGIN_SCREEN_TYPE 1 selects BookLogin; any other value selects CustomLogin.
     */
    void Appts() {
        if (Globals.LOGIN_SCREEN_TYPE == 1) {
            startActivity(BookLogin.class);
        } else {
            startActivity(CustomLogin.class);
        }
    }

    void checkAppt() {
        // The flag is set before the launch so it is already in place when AppointmentList starts.
        AppointmentList.shouldShowAlert = 1;
        startActivity(AppointmentList.class);
    }

    /**
     * Reads pushList directly, so the adapter must be notified after the list changes; getItem
     * returns the position, not the row map.
     */
    class MessageAdapter extends BaseAdapter {
        TextView messageTitle;
        TextView messageDesc;
        TextView messageDate;
        LayoutInflater li;

        public MessageAdapter(Context context) {
            li = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pushList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView. The three label fields
            // belong to the adapter, so after this call they refer to this row's views.
            View view = li.inflate(R.layout.message_listitem, null);
            messageTitle = (TextView) view.findViewById(R.id.message_title);
            messageDesc = (TextView) view.findViewById(R.id.message_desc);
            messageDate = (TextView) view.findViewById(R.id.textdate);
            TextView messageredeemed = (TextView) view.findViewById(R.id.redeemed);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type and message are read at tap time from the row at the captured position.
                    final String type = pushList.get(position).get("type");
                    final String msg = pushList.get(position).get("message");
                    Globals.log("type", type);
                    Globals.log(ctx, "msg :" + msg);
                    Globals.log(ctx, "messageDesc :" + messageDesc);

                    Intent intent = null;
                    System.out.print(type);
                    // Dispatches on the type string. Types 1 and 4 build an Intent that is
                    // launched at the end, and the other known types act directly. Type 18 does
                    // nothing, and any unknown type with a non-empty message shows it in an alert.
                    // For example, type 11 with IS_INTEGRATION_ENABLED 1 opens ReferMain2.
                    if (type != null) {
                        if (type.equals("1")) {
                            intent = new Intent(ctx, ReviewDetail.class);
                        } else if (type.equals("Specials")) {
                            SpaHome.specials(ctx);
                        } else if (type.equals("Appointments")) {
                            // With integration on, the route depends on the saved slc_id;
                            // otherwise the appointment list opens directly.
                            if (Globals.IS_INTEGRATION_ENABLED == 1) {
                                appointmentList();
                            } else {
                                checkAppt();
                            }

                        } else if (type.equals("4")) {
                            intent = new Intent(ctx, MillList.class);
                            intent.putExtra("title", "My Confirmed Appointments");
                        } else if (type.equals("Customer alert") || type.equals("5")) {

                            new CustomDialog(ctx)
                                    .title("Customer Alert")
                                    .message(msg)
                                    .positiveButton("OK", null)
                                    .show();

                        }// for lottery
                        else if (type.equals("6")) {
                            startActivity(ScratchOff.class);
                        }
                        // for events
                        else if (type.equals("7") || type.equals("Events")) {
                            SpaHome.events();
                        }
                        // for last minute appointments
                        else if (type.equals("Last minute appts")) {

                            new Globals.GetAvailableAppts(ctx).execute();

                        }
                        // for referFriends
                        else if (type.equals("11")) {
                            if (Globals.IS_INTEGRATION_ENABLED == 1) {
                                startActivity(ReferMain2.class);
                            } else {
                                startActivity(ReferMain.class);
                            }

                        } else if (type.equals("12")) {
                            // A saved gift card URL opens in a web view titled Gift Cards; an
                            // empty one falls back to GiftcardMain.
                            String url = Globals.loadPreferences(ctx, "giftcard_url");
                            if (url.length() > 0) {
                                ImageAlbum.loadUrlInWebView(ctx, "Gift Cards", url);
                            } else {
                                startActivity(GiftcardMain.class);
                            }
                        } else if (type.equals("13")) {
                            startActivity(LoyaltyRegister.class);
                        }
                        // for booknow
                        else if (type.equals("17")) {
                            startActivity(BookOnline.class);
                        }

                        else if (type.equals("18")) {
                            // do nothing
                        } else if (msg != null && msg.length() > 0) {
                            Globals.log(ctx, "msg :" + msg);
                            Globals.log(ctx, "messageDesc :" + messageDesc);
                            new CustomDialog(ctx)
                                    .title("Customer Alert")
                                    .message(msg)
                                    .positiveButton("OK", null)
                                    .show();

                        }

                        Globals.log(this, "notificationIntent : " + intent);
                        // This resolves to Activity.startActivity(Intent), not the static Class
                        // overload, so intent launches do not go through the internet check.
                        if (intent != null) {
                            startActivity(intent);
                        }

                    }
                }
            });


            ImageView imageview = (ImageView) view.findViewById(R.id.qrcodeimage);
            // A row gets the QR image and the redeemed label only when QR_link is non-blank;
            // otherwise both are hidden.
            if (pushList.get(position).get("QR_link").trim().length() > 0 && pushList.get(position).get("QR_link") != null) {
                imageview.setVisibility(View.VISIBLE);
                Picasso.get().load(pushList.get(position).get("QR_link"))
                        .placeholder(R.drawable.loading_icon).into(imageview);
                messageredeemed.setVisibility(View.VISIBLE);
                // A redeemeed value of "1" shows Yes; any other value, including an empty one,
                // shows No.
                if (pushList.get(position).get("redeemeed").equals("1")) {
                    messageredeemed.setText("Redeemed: Yes");
                } else {
                    messageredeemed.setText("Redeemed: No");
                }
            } else {


                imageview.setVisibility(View.GONE);
                messageredeemed.setVisibility(View.GONE);
            }
            // Attached to every row, but a hidden image cannot receive the tap.
            imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog alert = new Dialog(Messages.this);
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.setContentView(R.layout.beacon_alert);
                    TextView tvTitle = (TextView) alert.findViewById(R.id.tv_title);
                    // The leading newline adds space above the text, for example showing "QR Code
                    // : ABC123" on the second line.
                    tvTitle.setText("\n QR Code" + " : " + pushList.get(position).get("QR_code"));
                    ImageView image = (ImageView) alert.findViewById(R.id.image);
                    if (pushList.get(position).get("QR_link").length() > 0) {
                        Picasso.get().load(pushList.get(position).get("QR_link"))
                                .placeholder(R.drawable.loading_icon).into(image);
                    }

                    Button btnOk = (Button) alert.findViewById(R.id.btn_ok);

                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });

                    // Not cancelable, so only the OK button closes it; back and outside taps do
                    // nothing.
                    alert.setCancelable(false);
                    alert.show();
                }
            });
            // The title shows the raw type string, such as Specials or 11, rather than a friendly
            // label.
            messageTitle.setText(pushList.get(position).get("type"));
            messageDesc.setText(pushList.get(position).get("message"));
            messageDate.setText(pushList.get(position).get("date"));
            return view;
        }
    }

    /**
     * Fetches the notification list in the background and rebuilds pushList on the UI thread, with
     * a progress dialog shown in between.
     */
    class GetMessages extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Messages.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // user_id comes from the loyalty preferences. When it is absent, the URL ends with an
            // empty segment after the slash.
            SharedPreferences sp = getSharedPreferences("loyalty", MODE_PRIVATE);
            Log.d("VRV", "getUdid()            " + getUdid());
            Log.d("VRV", "sp.getString(\"user_id\",\"\")           " + sp.getString("user_id", ""));

            // If getUdid returns null, string concatenation writes it as "null" in the path.
            final String res = ServerMethod.getSourceCode(Globals.URL_NOTIFICATIONS + getUdid() + "/" + sp.getString("user_id", ""));

            Globals.log(ctx, "res : " + res);
            Log.d("VRV", "result               " + res);

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before parsing, so a failed or empty response leaves no stale rows behind.
            pushList.clear();
            try {
                JSONObject o = new JSONObject(result);
                String status = o.getString("status");
                // status is compared as the string "true". Any other value, or JSON that cannot be
                // parsed, shows "No messages found" through showIosAlertAndGoBack.
                if (status.equals("true")) {
                    JSONArray array = o.getJSONArray("notifications");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // optString stores an empty string for a missing key, so getView can call
                        // trim and equals on every field without a null value.
                        map.put("type", object.optString("type"));
                        map.put("message", object.optString("push_message"));
                        map.put("date", object.optString("sent_on"));
                        map.put("QR_link", object.optString("QR_link"));
                        map.put("redeemeed", object.optString("redeemeed"));
                        map.put("QR_code", object.optString("QR_code"));
                        pushList.add(map);
                    }
                } else {
                    Utils.showIosAlertAndGoBack((Activity) ctx, "", "No messages found");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlertAndGoBack((Activity) ctx, "", "No messages found");
            }

            // Runs on both paths, so the list redraws from either the cleared or the refilled
            // pushList.
            adapter.notifyDataSetChanged();


        }
    }

    /**
     * Prefers the push registration id; it falls back to the device's Android id read through
     * SpaHome.ctx, and returns null if that lookup throws.
     */
    public static String getUdid() {
        String id = null;
        try {
            if (Globals.RegistrationId != null && Globals.RegistrationId.length() > 0) {
                return Globals.RegistrationId;
            }

            id = Settings.Secure.getString(SpaHome.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }
}
