/*
 * Lets the user pick one service from the category held in BookOnline.categoryId and hands the
 * choice back to the calling activity. onCreate starts GetServices, which shows a blocking
 * progress dialog and gets the response text from ServerMethod.getServices on a background thread.
 * Back on the UI thread, it refills the shared BookOnline.services list from the JSON "services"
 * array and binds that list to the list view. A row tap returns that entry's description and id as
 * "catname" and "catid" under result code 2. The close button returns the same code with both
 * extras empty, so the caller tells the two cases apart only by the empty values.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectServices extends Activity {
    ProgressDialog pd;
    ListView list1;
    TextView close, textView1;
    Context ctx;
    private FirebaseAnalytics firebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcateogity);
        firebaseAnalytics=FirebaseAnalytics.getInstance(this);
        list1 = findViewById(R.id.list1);
        close = findViewById(R.id.close);
        textView1 = findViewById(R.id.textView1);
        textView1.setText("Services");
        ctx = SelectServices.this;
        new GetServices().execute();
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long arg3) {
                // The screen is logged to Firebase Analytics when a choice is made, not when the
                // screen opens.
                firebaseAnalytics.setCurrentScreen((Activity) ctx,"Schedule_Select_Service","Schedule_Select_Service");
                Intent i = new Intent();
                // position indexes BookOnline.services directly, which lines up because
                // onPostExecute builds the adapter from that same list.
                i.putExtra("catname", BookOnline.services.get(position).getService_cdescript());
                i.putExtra("catid", BookOnline.services.get(position).getService_iid());
                setResult(2, i);
                finish();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                // Empty strings, not a different result code, mean that nothing was chosen.
                i.putExtra("catname", "");
                i.putExtra("catid", "");
                setResult(2, i);
                finish();
            }
        });
    }

    class GetServices extends AsyncTask<Void, String, String> {

        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can't be cancelled, which blocks the list until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("VRV", "catId   " + BookOnline.categoryId);

          // This runs off the UI thread, and the raw response text is passed to onPostExecute
          // unchanged.
          response=ServerMethod.getServices(Globals.URL_SERVICES, BookOnline.categoryId);
          Log.v("srinu", "response : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("VRV", "services!!!!!!!!1     " + result);
            pd.dismiss();
            // Clearing first keeps services from an earlier category out of the list, and a null
            // list is left untouched.
            if (BookOnline.services != null && BookOnline.services.size() > 0) {
                BookOnline.services.clear();
            }
            try {
                JSONObject json = new JSONObject(result);
                // Expects {"services":[{"service_iid":...,"service_cdescript":...}]}; a missing
                // key or a non-JSON body throws JSONException, which is only printed, leaving
                // whatever was parsed so far in the shared list and no new adapter set.
                JSONArray servicesArray = json.getJSONArray("services");
                for (int i = 0; i < servicesArray.length(); i++) {
                    JSONObject obj = servicesArray.getJSONObject(i);
                    Services service = new Services();
                    // Both values are read with getString, so a numeric id arrives in its string
                    // form.
                    service.setService_iid(obj.getString("service_iid"));
                    service.setService_cdescript(obj.getString("service_cdescript"));
                    BookOnline.services.add(service);
                }
                ServiceAdapter adapter = new ServiceAdapter(ctx, BookOnline.services);
                list1.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
