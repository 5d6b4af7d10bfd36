/*
 * Loads and shows a signed-in client's referral details. onCreate binds the three views, registers
 * the refresh receiver and starts a GetReferrals task. That task makes the three requests off the
 * main thread, then fills refInfo and both lists through showList and addRow on the main thread.
 * Each refresh broadcast runs the same task again, and onDestroy unregisters the receiver that
 * onCreate added.
 */
package com.fenvarix.charlespenzon.refer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refer-a-friend screen of a signed-in client (integration on; push or message type "11", footer,
 * after login with LOGIN_TYPE 2). It shows the client's referral information (getClientRefInfo
 * with prefs slc_id and client_id; reply {"message"}) and two lists read by the client's e-mail
 * (pref reviewEmail): postGetRefList ("My Referrals") and postReferedList ("Referred Friends"),
 * each reply {"list": [{"name", "email"}]}. A referral push that arrives while this screen is on
 * top comes as a local broadcast named after this class and reloads it.
 */
public class ReferMain2 extends Activity {
    Context ctx;
    TextView refInfo;
    LinearLayout refList, referedList;

    /**
     * Each broadcast queues another full reload, which shows its own progress dialog.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetReferrals().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_main2);
        // ctx must be set before the first task starts, because the task and addRow both build
        // views and dialogs with it.
        ctx = this;
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Refer a Friend");
        refInfo = (TextView) findViewById(R.id.ref_info);
        refList = (LinearLayout) findViewById(R.id.ref_list);
        referedList = (LinearLayout) findViewById(R.id.refered_list);

        // The receiver is registered before the first load starts, so a push that arrives during
        // that load still triggers a reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter(ReferMain2.class.getCanonicalName()));
        new GetReferrals().execute();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; without it, a later broadcast would start
        // a task that writes to the views of a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /** Shows the rows of a {"list": [{"name", "email"}]} reply, or "No referrals yet.". */
    void showList(LinearLayout layout, String result) {
        // Clearing first makes a reload replace the rows instead of adding to them.
        layout.removeAllViews();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // optString gives "" for a missing key, so an entry with only an email shows an
                // empty first line.
                addRow(layout, object.optString("name") + "\n" + object.optString("email"));
            }
        } catch (Exception e) {
            // A reply that cannot be parsed, such as "" or one with no "list", stops the loop.
            // Rows added before the failure stay.
            e.printStackTrace();
        }
        // With an empty array or an unreadable reply, no rows were added, so the placeholder row
        // is shown.
        if (layout.getChildCount() == 0) {
            addRow(layout, "No referrals yet.");
        }
    }

    void addRow(LinearLayout layout, String text) {
        TextView row = new TextView(ctx);
        row.setText(text);
        // Padding is in pixels: 8 above and 8 below each row.
        row.setPadding(0, 8, 0, 8);
        layout.addView(row);
    }

    class GetReferrals extends AsyncTask<Void, String, String[]> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            // The same e-mail is used for both list requests.
            String email = Globals.loadPreferences(ctx, "reviewEmail");
            // The three requests run one after another on this thread, and their order sets the
            // result indexes: 0 is the info, 1 is "My Referrals" and 2 is "Referred Friends".
            return new String[]{
                    ServerMethod.getClientRefInfo(ctx, Globals.URL_CLIENT_REF_INFO,
                            Globals.loadPreferences(ctx, "slc_id"), Globals.loadPreferences(ctx, "client_id")),
                    ServerMethod.postGetRefList(Globals.URL_REF_LIST, email),
                    ServerMethod.postReferedList(Globals.URL_REFERED_LIST, email)};
        }

        @Override
        protected void onPostExecute(String[] results) {
            super.onPostExecute(results);
            try {
                // dismiss can throw if the dialog's window is already gone, so a failure here is
                // only logged.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only an empty info reply brings up the alert. The lists are still filled and fall
            // back to their placeholder.
            if (results[0].length() == 0) {
                Utils.showIosAlert(ReferMain2.this, "", "Cannot connect to the server. Please try again later.");
            }
            try {
                // If this reply does not parse, refInfo keeps whatever text it had before.
                refInfo.setText(new JSONObject(results[0]).optString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            showList(refList, results[1]);
            showList(referedList, results[2]);
        }
    }
}
