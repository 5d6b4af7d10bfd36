/*
 * Fetches the team in the background and keeps each member in two parallel lists, names and
 * photos, which the adapter reads by the same index. onCreate reads the extras with defaults,
 * attaches the adapter and, in picker mode only, a click listener, then starts GetStaff. GetStaff
 * clears both lists before refilling them, so they stay the same length.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salon's team (ServerMethod.getStylist on Globals.URL_STAFF, posting the "slc_id" extra),
 * titled by the "title" extra. Opened from the team entries ("fromStaff" absent or true) it only
 * lists the team; opened as a picker with "fromStaff" false (Reservation) a tap returns the
 * member's name in extra "name" with RESULT_OK.
 */
public class Staff2List extends Activity {

    Context ctx;
    ListView listView;
    /**
     * Parallel to photos: an index names the same member in both, and getView reads both lists at
     * that index.
     */
    List<String> names;
    List<String> photos;
    StaffAdapter adapter;
    /**
     * The "slc_id" extra that is posted, or "" when it is absent.
     */
    String slcId;
    /**
     * Defaults to true when the extra is absent, which makes the screen a plain list.
     */
    boolean fromStaff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_list);
        ctx = this;
        String title = getIntent().getStringExtra("title");
        slcId = getIntent().getStringExtra("slc_id");
        if (slcId == null) slcId = "";
        fromStaff = getIntent().getBooleanExtra("fromStaff", true);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title == null ? "Team" : title);

        listView = (ListView) findViewById(R.id.staff_list);
        names = new ArrayList<String>();
        photos = new ArrayList<String>();
        adapter = new StaffAdapter();
        listView.setAdapter(adapter);
        // Only the picker mode takes taps; in list mode a tap on a row does nothing.
        if (!fromStaff) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    // The trimmed "first last" name built in GetStaff, as shown in the row.
                    data.putExtra("name", names.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
        new GetStaff().execute();
    }

    class StaffAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is given, so every field is set again below.
            if (view == null)
                view = LayoutInflater.from(ctx).inflate(R.layout.staff_row, parent, false);
            ((TextView) view.findViewById(R.id.staff_name)).setText(names.get(position));
            ImageView photo = (ImageView) view.findViewById(R.id.staff_photo);
            // An empty photo address shows the app icon; setting it also replaces the image a
            // recycled row held before.
            if (photos.get(position).length() > 0)
                Picasso.get().load(photos.get(position)).placeholder(R.drawable.icon).into(photo);
            else
                photo.setImageResource(R.drawable.icon);
            return view;
        }
    }

    class GetStaff extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return ServerMethod.getStylist(ctx, Globals.URL_STAFF, slcId);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            // Both lists are cleared before parsing, so a failed reply leaves no stale members
            // behind.
            names.clear();
            photos.clear();
            try {
                JSONObject jobj = new JSONObject(response);
                // Only a true status holds a "staff" array; otherwise the server's "message" is
                // shown and the screen goes back.
                if (jobj.getBoolean("status")) {
                    JSONArray staff = jobj.getJSONArray("staff");
                    for (int i = 0; i < staff.length(); i++) {
                        JSONObject member = staff.getJSONObject(i);
                        // lastname is optional and the result is trimmed, so a member with only
                        // "Ann" becomes "Ann"; a missing firstname throws and leads to the "Please
                        // try later" alert.
                        names.add((member.getString("firstname") + " " + member.optString("lastname")).trim());
                        // Added alongside the name so the two lists stay aligned; a missing photo
                        // becomes "".
                        photos.add(member.optString("photo"));
                    }
                } else {
                    Utils.showIosAlertAndGoBack((Activity) ctx, "", jobj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlertAndGoBack((Activity) ctx, "", "Please try later");
            }
            // Runs on every path, so the list shows whatever was parsed before any failure.
            adapter.notifyDataSetChanged();
        }
    }
}
