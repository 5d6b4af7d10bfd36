/*
 * Loads the appointment requests into appts, lists them, and passes the tapped request to
 * Reservation through its static fields before starting it for a result. GetAppointments is the
 * only loader. It runs on create, on each return with request code RESERVATION and on each
 * matching broadcast, and every run clears and refills appts. The first load that completes reads
 * shouldShowAlert and sets it to 0, so reloads after it never show the empty-list alert. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fenvarix.charlespenzon.appointments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.Reservation;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The appointment requests sent from this device (ServerMethod.getAppointmentsList). A row opens
 * Reservation for editing (statusInt 2), or read-only (statusInt 3) once the salon has confirmed
 * it or its time has passed. The list reloads on return from Reservation and on the local
 * broadcast named after this class, which Botspopup sends when this screen is on top.
 */
public class AppointmentList extends Activity {

    /**
     * Set to 1 by every starter: the first load then tells the client when there are no requests.
     */
    public static int shouldShowAlert;

    /**
     * Request code for Reservation, matched in onActivityResult to trigger a reload.
     */
    private static final int RESERVATION = 1;

    Context ctx;
    ListView listView;
    /**
     * Shared by the loader, which clears and refills it, and by the adapter and click handler,
     * which read it by position.
     */
    List<ApptObj> appts = new ArrayList<ApptObj>();
    ApptAdapter adapter;

    /**
     * Any broadcast that matches the filter starts a full reload.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetAppointments().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_list);
        ctx = this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Appointment Requests");
        listView = (ListView) findViewById(R.id.appointment_list);
        adapter = new ApptAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a request with status "Confirmed" opens read-only whatever its
                // time, and a pending one opens editable only while its time is still ahead.
                ApptObj appt = appts.get(position);
                // Reservation reads the request from this static field, so it must be set before
                // the screen starts.
                Reservation.apptObj = appt;
                // A request the salon has confirmed, or one whose time has passed, can only be
                // viewed.
                Reservation.statusInt = "confirmed".equalsIgnoreCase(appt.getStatus())
                        || isPast(appt.getApptDate()) ? 3 : 2;
                // The result code is not checked; any return from this request reloads the list.
                startActivityForResult(new Intent(AppointmentList.this, Reservation.class), RESERVATION);
            }
        });

        // The action is this class's canonical name, so only broadcasts sent under that exact name
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver,
                new IntentFilter(AppointmentList.class.getCanonicalName()));
        new GetAppointments().execute();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in onCreate, so no reload starts after this
        // screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request may have been changed or cancelled.
        if (requestCode == RESERVATION) {
            new GetAppointments().execute();
        }
    }

    /** True when the "MM/dd/yyyy hh:mm a" time lies in the past; an unreadable date is not. */
    static boolean isPast(String apptDate) {
        try {
            // Locale.ENGLISH makes the AM/PM marker parse the same on any device language; a date
            // in any other pattern throws and counts as not past.
            Date date = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH).parse(apptDate);
            // Compared with the device clock at the moment of the tap; a time exactly now is not
            // past.
            return date.before(new Date());
        } catch (ParseException e) {
            return false;
        } catch (NullPointerException e) {
            // A null date is also treated as not past, so the request stays editable.
            return false;
        }
    }

    /**
     * Reply: {"appointments": [{"appointment_id" (or "id"), "name", "email", "phone", "service",
     * "info", "service_providers", "appdate", "status"}]}; anything else gives an empty list.
     */
    class GetAppointments extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            // Not cancelable, so the list can't be used while a reload is running.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the worker thread; the reply is parsed in onPostExecute.
            return new ServerMethod().getAppointmentsList();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failure to dismiss is only logged, so the list is still rebuilt.
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared first, so a failed or empty reply empties the list rather than keeping old
            // rows.
            appts.clear();
            try {
                // optJSONArray gives null when the key is absent or not an array, and the loop
                // condition then adds nothing; a reply that is not JSON throws and is caught
                // below.
                JSONArray list = new JSONObject(result).optJSONArray("appointments");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    ApptObj appt = new ApptObj();
                    // Uses "appointment_id" when present, then "id", and otherwise "".
                    appt.setApptId(o.optString("appointment_id", o.optString("id")));
                    appt.setName(o.optString("name"));
                    appt.setEmail(o.optString("email"));
                    appt.setPhone(o.optString("phone"));
                    appt.setService(o.optString("service"));
                    appt.setAddlInfo(o.optString("info"));
                    appt.setServiceProviders(o.optString("service_providers"));
                    // Must follow "MM/dd/yyyy hh:mm a" for isPast to judge it; any other form
                    // counts as not past, so the request opens editable.
                    appt.setApptDate(o.optString("appdate"));
                    appt.setStatus(o.optString("status"));
                    appts.add(appt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            // The alert needs an empty list and a first load, and it is skipped while the screen
            // is finishing.
            if (appts.isEmpty() && shouldShowAlert == 1 && !isFinishing()) {
                Utils.showIosAlert(AppointmentList.this, Globals.SALON_NAME,
                        "You have no appointment requests.");
            }
            // Reset after the first completed load whatever its outcome, so later reloads stay
            // silent.
            shouldShowAlert = 0;
        }
    }

    class ApptAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appts.size();
        }

        @Override
        public Object getItem(int position) {
            return appts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and the visibility below are set again for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.appointment_list_item, parent, false);
            }
            ApptObj appt = appts.get(position);
            ((TextView) convertView.findViewById(R.id.appt_service)).setText(appt.getService());
            ((TextView) convertView.findViewById(R.id.appt_date)).setText(appt.getApptDate());
            TextView providers = (TextView) convertView.findViewById(R.id.appt_providers);
            String serviceProviders = appt.getServiceProviders();
            // An empty provider string shows no text and the view is hidden; otherwise it reads
            // "With " followed by the providers.
            providers.setText(serviceProviders.length() > 0 ? "With " + serviceProviders : "");
            // Visibility is set on every bind so that a recycled row hidden for one request shows
            // again for the next.
            providers.setVisibility(serviceProviders.length() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
