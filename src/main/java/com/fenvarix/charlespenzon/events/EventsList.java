/*
 * Shows the salon's events in a list. onCreate wires an empty list to the adapter and starts
 * GetEvents. GetEvents fetches the reply off the UI thread, then parses it on the UI thread into
 * eventsList and tells the adapter to redraw. The adapter, the click listener and the task all use
 * one list instance, so it is cleared and refilled in place rather than replaced. A tap copies the
 * chosen event's fields into an intent for EventDesc.
 */
package com.fenvarix.charlespenzon.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salon's events (GET Globals.URL_EVENTS), one EventsAdapter row each; tapping a row opens
 * EventDesc with that event.
 */
public class EventsList extends Activity {

    Context ctx;
    ListView listView;
    ArrayList<EventObj> eventsList;
    EventsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list);
        ctx = this;
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "EVENTS");
        listView = (ListView) findViewById(R.id.events_list);
        eventsList = new ArrayList<EventObj>();
        // The adapter keeps this same list object, so the clear and add calls in onPostExecute
        // reach it; assigning a new list to the field would leave the adapter showing the old one.
        adapter = new EventsAdapter(this, eventsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes eventsList directly, since no header views are added to this
                // list.
                EventObj event = eventsList.get(position);
                // The event has one date and no separate content: the calendar entry covers that
                // day and its description is the event's description.
                Intent intent = new Intent(ctx, EventDesc.class);
                intent.putExtra("title", event.getName());
                intent.putExtra("desc", event.getDesc());
                intent.putExtra("content", event.getDesc());
                intent.putExtra("image", event.getImage());
                intent.putExtra("beginTime", event.getDate());
                intent.putExtra("endTime", event.getDate());
                startActivity(intent);
            }
        });
        // Started after the adapter is set, so the screen first shows an empty list under the
        // progress dialog.
        new GetEvents().execute();
    }

    class GetEvents extends AsyncTask<Void, String, String> {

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
            // Only the raw body is fetched here; all parsing happens on the UI thread in
            // onPostExecute.
            return ServerMethod.getSourceCode(Globals.URL_EVENTS);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            // Cleared before parsing, so a false status or a bad reply leaves no stale rows from
            // an earlier load.
            eventsList.clear();
            try {
                JSONObject jobj = new JSONObject(response);
                // Only a true status holds an "events" array; otherwise the server's "message" is
                // shown and the screen goes back.
                if (jobj.getBoolean("status")) {
                    JSONArray events = jobj.getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject object = events.getJSONObject(i);
                        EventObj event = new EventObj();
                        event.setName(object.getString("name"));
                        event.setDesc(object.getString("desc"));
                        event.setDate(object.getString("date"));
                        // A missing image gives "" instead of throwing. A missing name, desc or
                        // date throws, which triggers the alert, but the events added before it
                        // stay in the list.
                        event.setImage(object.optString("image"));
                        eventsList.add(event);
                    }
                } else {
                    Utils.showIosAlertAndGoBack((Activity) ctx, "", jobj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlertAndGoBack((Activity) ctx, "", "Please try later");
            }
            // Runs on every path, including after an alert, so the view always matches eventsList.
            adapter.notifyDataSetChanged();
        }
    }
}
