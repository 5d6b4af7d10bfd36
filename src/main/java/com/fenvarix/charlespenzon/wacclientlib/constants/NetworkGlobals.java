/*
 * Provides blocking HTTP helpers that return the response body as a string, or null on failure,
 * along with a connectivity check. PerformAsyncTaskProcess picks a helper by flag and runs it off
 * the UI thread. In onPreExecute it can show a progress dialog and register a receiver for
 * eventName. In onPostExecute it broadcasts the result locally under that action, so registration
 * always comes before the broadcast.
 */
package com.fenvarix.charlespenzon.wacclientlib.constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkGlobals {
    /**
     * Returns false when there is no active network or it is not connected, and true otherwise;
     * roaming does not change the result.
     */
    public static boolean haveInternet(Context context) {
        boolean connected = true;

        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if ((info == null || !info.isConnected())) {
            connected = false;
        } else if (info.isRoaming()) {

        }
        return connected;
    }

    /**
     * Returns the body for any HTTP status, since none is checked, and returns null after logging
     * any exception.
     */
    public static String performHttpGet(String url) {
        String resp  = null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            resp = EntityUtils.toString(response.getEntity());
        } catch (Exception ie) {
            Log.d("[GET REQUEST]", "Network exception", ie);
            resp = null;
        }
        return resp;
    }

    /**
     * Sends values as a form-encoded body; on an IOException, including an encoding failure, the
     * result stays null.
     */
    public static String postParams(String url, List<NameValuePair> values)
    {

        HttpClient client = new DefaultHttpClient();
        HttpPost postMethod = new HttpPost(url);
        String responseText = null;
        try
        {
            postMethod.setEntity(new UrlEncodedFormEntity(values));
            HttpResponse response = client.execute(postMethod);
            responseText = EntityUtils.toString(response.getEntity());
        } catch (IOException e)
        {
        }
        return responseText;
    }

    public static String postData(String url, String data) {
        return "";
    }

    public static class PerformAsyncTaskProcess extends AsyncTask<Void, Void, String> {
        /**
         * 1 selects a GET, 2 a form POST of values, and 3 postData; any other value leaves the
         * result as "".
         */
        int flag;
        Context ctx;
        String url;
        String postData;
        List<NameValuePair> values;
        boolean shouldShowProgress;
        String eventName;
        BroadcastReceiver receiver;

        ProgressDialog pd;

        public PerformAsyncTaskProcess(int flag, Context ctx, String url, String postData, List<NameValuePair> values, String eventName, BroadcastReceiver receiver, boolean shouldShowProgress) {

            this.flag = flag;
            this.ctx = ctx;
            this.url = url;
            this.postData = postData;
            this.values = values;
            this.shouldShowProgress = shouldShowProgress;
            this.eventName = eventName;
            this.receiver = receiver;

        }

        @Override
        protected String doInBackground(Void... params) {
            // The "" default is not null, so onPostExecute treats an unmatched flag as success.
            String res = "";
            if (flag == 1) {
                res = NetworkGlobals.performHttpGet(url);
            } else if (flag == 2) {
                res = NetworkGlobals.postParams(url, values);
            } else if (flag == 3) {
                res = NetworkGlobals.postData(url, postData);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (shouldShowProgress) {
                // pd exists only because onPreExecute created it under this same condition.
                pd.dismiss();
            }
            if (result != null) {

            } else {
                // A null result means the GET or POST failed. The result becomes "" and an alert
                // is shown, which needs ctx to be an Activity because of the cast.
                result = "";
                Utils.showIosAlert((Activity)ctx, "Error", "Please check your network connection and try again.");
            }
            // The broadcast is sent even after an error, so the receiver always hears back.
            Intent intent = new Intent(eventName);
            // Two newlines are added to every result, so receivers should trim it before parsing;
            // an error arrives as "\n\n".
            intent.putExtra("message", result + "\n\n");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (shouldShowProgress) {
                pd = new ProgressDialog(ctx);
                pd.setMessage("Loading..");
                pd.show();
            }
            // Registration needs both a non-empty event name and a receiver; unregistering is left
            // to the caller.
            if (eventName != null && eventName.length() > 0 && receiver != null) {
                LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(eventName));
            }
        }

    }

}
