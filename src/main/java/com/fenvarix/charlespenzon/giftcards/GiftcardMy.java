/*
 * Shows the gift cards whose codes are stored on the device, listed by value. onCreate reads the
 * stored codes and leaves with an alert when there are none. Otherwise it binds an empty
 * giftCardsList to MyAdapter and starts ValidateGiftcards with all codes as one JSON array string.
 * The task posts them to the gift card details endpoint behind a blocking progress dialog, then
 * fills giftCardsList from the reply and reattaches the adapter. The activity and the adapter
 * share giftCardsList. A row's button passes its card to GiftcardMyDetails through a static field
 * and then starts that screen.
 */
package com.fenvarix.charlespenzon.giftcards;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.reviews.ReviewObj;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardMy extends Activity {
    private Context context;
    List<GiftcardObj> giftCardsList;
    List<ReviewObj> reviewsList;
    private MyAdapter adapter;
    private ListView listView;
    List<String> vouchersList ;
    /**
     * Row taps do nothing; each row opens its details only through its own button, which getView
     * wires up.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_my_list);
        context = this;

        // The returned strings are the voucher codes sent to the server, one entry per card.
        vouchersList = GiftcardGlobals.getGiftcards(this);
        if(vouchersList.size()==0){
            Utils.showIosAlertAndGoBack(this,"Gift Cards","No giftcards available");
            // Returning here skips the adapter, the list view and the request, so nothing below
            // runs without at least one code.
            return;
        }
        giftCardsList = new ArrayList<GiftcardObj>();
        // The adapter holds the same list instance that onPostExecute appends to, so cards added
        // later belong to the adapter.
        adapter = new MyAdapter(context, R.layout.giftcard_my_cell, giftCardsList);
        listView = (ListView) findViewById(R.id.lv_reviews);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        reviewsList = new ArrayList<ReviewObj>();
        // Build a JSON array of quoted voucher codes
        String data="";
        for(int i=0;i<vouchersList.size();i++){
           data+="\""+vouchersList.get(i)+"\",";
        }
        // The size check above guarantees at least one code, so there is always a trailing comma
        // to drop. For codes A1 and B2 the loop builds "A1","B2", (quotes included); this cut
        // removes the last comma, and the next line wraps the result as ["A1","B2"].
        data = data.substring(0,data.length()-1);
        data="["+data+"]";
        new ValidateGiftcards().execute(data);
    }


    public class ViewHolder {
        public TextView    value;
        public Button moreInfo;
    }

    public class MyAdapter extends ArrayAdapter<GiftcardObj> {
        private int layoutId;
        private LayoutInflater inflater;
        public MyAdapter(Context context, int resource, List<GiftcardObj> objects) {
            // Resource 0 is passed because getView inflates layoutId itself and never uses the
            // base class's own row layout.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
            layoutId = resource;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Rows are reused: a new row stores its views in a ViewHolder tag, and a recycled row
            // takes them back from the tag instead of searching again.
            ViewHolder holder = null;
            if( view == null ) {
                view = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.value = (TextView)view.findViewById( R.id.value);
                holder.moreInfo = (Button) view.findViewById(R.id.moreInfo);
                view.setTag( holder );
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            // Bound on every call so a recycled row opens the card it currently shows
            holder.moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This must be set before startActivity, because the details screen reads the
                    // static field in its onCreate. position is the row's index at bind time.
                    GiftcardMyDetails.giftcardObj = giftCardsList.get(position);
                    Intent i = new Intent(context,GiftcardMyDetails.class);
                    startActivity(i);
                }
            });
            // A voucher value of 25 is shown as $25.
            holder.value.setText("$"+giftCardsList.get(position).getVoucherValue());

            return view;
        }
    }


    /**
     * onPreExecute runs first on the main thread and creates pd. doInBackground then makes the
     * request, and onPostExecute dismisses pd before it handles the reply.
     */
    class ValidateGiftcards extends AsyncTask<String, String, String> {
        String responseStr = null;

        ProgressDialog pd;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // null means doInBackground caught an exception, for example a network failure.
            if (result == null) {

                Utils.showIosAlert(GiftcardMy.this, "Error", "Error connecting to the server. Please try again later." );
            } else {

                try {
                    JSONObject	jobj=new JSONObject(result);
                    boolean status = jobj.getBoolean("status");
                    // status must be true, and the raw text must contain vouchers somewhere. If
                    // the word appears but the key is absent, getJSONArray throws, and the catch
                    // below shows the error.
                    if(status && result.contains("vouchers")){
                        JSONArray jsonArray = jobj.getJSONArray("vouchers");
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                // The fifth and sixth constructor arguments are always empty. A
                                // missing key in any voucher throws JSONException and stops the
                                // loop, after the earlier cards have already been added.
                                GiftcardObj obj = new GiftcardObj(object.getString("voucherCode"),object.getString("voucher_value"),object.getString("customer_name"),object.getString("customer_email"),"","",object.getString("message"));
                                giftCardsList.add(obj);
                            }
                            // Setting the adapter again makes the ListView rebuild its rows from
                            // giftCardsList, which now holds the parsed cards.
                            listView.setAdapter(adapter);
                        }else{
                                Utils.showIosAlertAndGoBack(GiftcardMy.this, "Giftcards", "No giftcards available");
                        }

                    }else{
                        Utils.showIosAlertAndGoBack(GiftcardMy.this, "Giftcards", "No giftcards available");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the empty and false-status branches, a parse error keeps the user on
                    // this screen.
                    Utils.showIosAlert(GiftcardMy.this, "Giftcards", "Error occured. Please try again later." );
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GiftcardMy.this);
            pd.setMessage("Loading..please wait...");
            pd.setCancelable(false);
            pd.show();
        }



        @Override
        protected String doInBackground(String... urls) {

            HttpClient httpclient = new DefaultHttpClient();
            String url = Globals.URL_GIFTCARD_DETAILS;
            HttpPost httpPost = new HttpPost(url);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // urls[0] is the bracketed JSON text built in onCreate, sent form-encoded as the
                // single voucher_codes field.
                nameValuePairs.add(new BasicNameValuePair("voucher_codes", urls[0]));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request

                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                responseStr = EntityUtils.toString(entity);
                return responseStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any exception, so onPostExecute receives null and shows the connection
            // error.
            return null;
        }
    }
}
