/*
 * Turns the openings JSON passed in by the starter into one string map per opening and shows them
 * in a list with a book button on each row. onCreate fills the shared openings list once, and
 * ApptAdapter reads it by position. A tap either hands a signed-out client to online booking or
 * starts a Book task with that row's fields. Book shows a progress dialog, posts on a worker
 * thread, and reports the reply on the main thread.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Last-minute openings, opened by Globals.GetAvailableAppts with its reply as the "result" extra:
 * {"openings": [{cday, ddate, cmstarttime, cmfinishtime, service, employee, m_display_price,
 * iservid, iempid, nstartlen, ngaplen, nfinishlen, iappttype, iresourceid, igenderid}]}, the
 * fields of an opening in online booking. Each row books its opening the way BookConfirm does
 * (ServerMethod.bookAppt to URL_BOOK); a signed-out client goes to online booking, which signs in
 * first.
 */
public class LastMinuteAppts extends Activity {
    /**
     * One map per opening, each holding all fifteen field names copied in onCreate; ApptAdapter
     * reads it by row position.
     */
    ArrayList<HashMap<String, String>> openings;
    ListView listView;
    ApptAdapter adapter;
    /**
     * The activity itself, used as context by the adapter, the click handler and Book's progress
     * dialog.
     */
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_minute_appts);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Last Minute Appointments");

        openings = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.last_minute_list);
        // The adapter is attached before parsing, so it first reports zero rows until
        // notifyDataSetChanged runs below.
        adapter = new ApptAdapter(ctx);
        listView.setAdapter(adapter);

        try {
            // A missing or unreadable extra, or a reply with no "openings" array, throws here and
            // is caught below, leaving the list empty so the empty-list alert follows.
            JSONArray array = new JSONObject(getIntent().getStringExtra("result")).getJSONArray("openings");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                for (String key : new String[]{"cday", "ddate", "cmstarttime", "cmfinishtime", "service",
                        "employee", "m_display_price", "iservid", "iempid", "nstartlen", "ngaplen", "nfinishlen",
                        "iappttype", "iresourceid", "igenderid"}) {
                    // optString gives "" for an absent key, so every map holds all fifteen keys
                    // and the get calls in getView and the click handler find each one.
                    map.put(key, object.optString(key));
                }
                // If a later element fails to parse, the openings already added stay listed.
                openings.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows whatever was parsed, even when parsing stopped early.
        adapter.notifyDataSetChanged();
        if (openings.size() == 0) {
            // With no openings the client is told so and the screen is left.
            Utils.showIosAlertAndGoBack(this, "", "No last minute appointments available.");
        }
    }

    class ApptAdapter extends BaseAdapter {
        LayoutInflater li;

        ApptAdapter(Context context) {
            li = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return openings.size();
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
            // Each call inflates a new row from the layout shared with online booking, so nothing
            // from an earlier row carries over.
            View row = li.inflate(R.layout.bookonline_appt_item, null);
            TextView dateTime = (TextView) row.findViewById(R.id.date_time);
            TextView service = (TextView) row.findViewById(R.id.service);
            TextView price = (TextView) row.findViewById(R.id.price);
            Button bookBtn = (Button) row.findViewById(R.id.bookBtn);
            // Final so the click listener below books this row's opening and not whichever row is
            // bound later.
            final HashMap<String, String> opening = openings.get(position);

            // As in BookConfirm: "Tue - Mar 05, 2024" and the HHmm start time as "02:30 PM".
            String day = opening.get("cday");
            // A cday longer than three characters is cut to its first three, so "Tuesday" gives
            // "Tue"; a shorter value is shown whole.
            dateTime.setText((day.length() > 3 ? day.substring(0, 3) : day) + " - "
                    + Globals.formatDateStr(opening.get("ddate"), "yyyy-MM-dd", "MMM dd, yyyy") + "\n"
                    + Globals.formatDateStr(opening.get("cmstarttime"), "HHmm", "hh:mm a"));
            service.setText(opening.get("service") + " with " + opening.get("employee"));
            // Every ".00" is removed, so "45.00" shows as "45" while "45.50" is unchanged.
            price.setText(opening.get("m_display_price").replace(".00", ""));

            // Made visible here, so the button shows whatever visibility the shared layout gives
            // it.
            bookBtn.setVisibility(View.VISIBLE);
            bookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String slcId = Globals.loadPreferences(ctx, "slc_id");
                    // An empty or blank saved client id counts as signed out, and online booking
                    // takes over from there.
                    if (slcId.trim().length() == 0) {
                        Globals.bookOnline(ctx);
                        return;
                    }
                    // The opening's fields are posted under the server's parameter names;
                    // CheckInTime and CheckOutTime carry the raw start and finish times, not the
                    // formatted text shown in the row.
                    List<NameValuePair> postValues = new ArrayList<NameValuePair>();
                    postValues.add(new BasicNameValuePair("ServiceIds", opening.get("iservid")));
                    postValues.add(new BasicNameValuePair("EmployeeIds", opening.get("iempid")));
                    postValues.add(new BasicNameValuePair("EmployeeNames", opening.get("employee")));
                    postValues.add(new BasicNameValuePair("StartLength", opening.get("nstartlen")));
                    postValues.add(new BasicNameValuePair("GapLength", opening.get("ngaplen")));
                    postValues.add(new BasicNameValuePair("FinishLength", opening.get("nfinishlen")));
                    postValues.add(new BasicNameValuePair("AppointmentType", opening.get("iappttype")));
                    postValues.add(new BasicNameValuePair("CheckInTime", opening.get("cmstarttime")));
                    postValues.add(new BasicNameValuePair("CheckOutTime", opening.get("cmfinishtime")));
                    postValues.add(new BasicNameValuePair("ResourceId", opening.get("iresourceid")));
                    postValues.add(new BasicNameValuePair("Genderid", opening.get("igenderid")));
                    postValues.add(new BasicNameValuePair("AppointmentDate", opening.get("ddate")));
                    // The signed-in client's id, read on each tap rather than once, so signing in
                    // later takes effect.
                    postValues.add(new BasicNameValuePair("ClientId", slcId));
                    // A new task for each tap, since an AsyncTask can be executed only once.
                    new Book(postValues).execute();
                }
            });
            return row;
        }
    }

    /**
     * Posts one opening's booking. Status 1 shows the server's message and closes the screen; any
     * other status shows the message; an unreadable reply asks to try again.
     */
    class Book extends AsyncTask<Void, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        ProgressDialog pd;
        private final List<NameValuePair> postValues;

        Book(List<NameValuePair> postValues) {
            this.postValues = postValues;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the worker thread; the reply string is read only in onPostExecute.
            return ServerMethod.bookAppt(Globals.URL_BOOK, postValues);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failure to dismiss is only logged, so the server's reply is still shown.
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A reply that is not JSON, or that has no "status" or "message", goes to the
                // retry alert below.
                JSONObject json = new JSONObject(result);
                if (json.getInt("status") == 1) {
                    Utils.showIosAlertAndGoBack(LastMinuteAppts.this, "", json.getString("message"));
                } else {
                    Utils.showIosAlert(LastMinuteAppts.this, "", json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlert(LastMinuteAppts.this, "", "Please try again later");
            }
        }
    }
}
