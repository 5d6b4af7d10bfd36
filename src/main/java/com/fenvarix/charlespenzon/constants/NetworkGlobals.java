/*
 * Wraps a connectivity check and blocking HTTP helpers built on Apache HttpClient, plus an
 * AsyncTask that runs one helper off the main thread. The task runs in three steps: onPreExecute
 * optionally shows a progress dialog and registers the caller's receiver for an event name;
 * doInBackground picks a helper by `flag`; onPostExecute dismisses the dialog, alerts on a null
 * result and sends the text as a local broadcast under that event name. A null return from a
 * helper is the only failure signal that these methods pass on.
 */
package com.fenvarix.charlespenzon.constants;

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

import org.apache.http.HttpEntity;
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
     * @return true if the device is connected to internet
     */
    public static boolean haveInternet(Context pContext) {
        boolean result = false;
        // look for internet service object
        ConnectivityManager lConnManager = (ConnectivityManager) pContext.getSystemService(pContext.CONNECTIVITY_SERVICE);

        // check for an active network connection object
        NetworkInfo lActiveNetworkInfo = lConnManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come first. The roaming branch is empty, so a roaming connection still counts as
        // connected.
        if (lActiveNetworkInfo != null && lActiveNetworkInfo.isConnected()) {
            result = true;
            // the phone has, to the best of our knowledge, an Internet
            // connection for access
            if (lActiveNetworkInfo.isRoaming()) {
                // we are using someone else's infrastructure to get connected
                // to the Internet
            }
        } else {
            result = false;
            // the phone has, to the best of our knowledge, no connection for
            // getting access to the
            // Internet
        }

        return result;
    }

    /**
     * This method sends the get request to the passed url
     *
     * @param url Url to which the request is to be made
     * @return Response
     */
    public static String performHttpGet(String url) {

        // Any exception from building or executing the request is logged, and null is returned to
        // the caller.
        String responseText = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet reqContent = new HttpGet(url);
            HttpResponse resp = httpClient.execute(reqContent);

            HttpEntity resEntity = resp.getEntity();
            // The body is read whatever the HTTP status is, so a server error page still comes
            // back as text rather than null.
            responseText = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            Log.d("[GET REQUEST]", "Network exception", e);
        }
        return responseText;
    }

    public static String postParams(String url, List<NameValuePair> nameValuePairs) {

        String responseText = null;
        // A new client is created on every call; nothing is shared between requests.
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        try {
            // Building the form entity or executing may throw IOException; it is logged and
            // responseText stays null.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httppost);

            HttpEntity resEntity = response.getEntity();
            responseText = EntityUtils.toString(resEntity);


        } catch (IOException e) {
            Log.d("[POST REQUEST]", "Network exception", e);
        }

        // These lines run whether or not the request succeeded, so a failed call prints "null" as
        // its response.
        System.out.println("lottery: " + url);
        System.out.println("lottery: " + nameValuePairs.toString());
        System.out.println("lottery: " + responseText);

        return responseText;
    }

    public static String postData(String url, String postData) {
        return "";
    }


    /**
     * Each instance carries one request from start to finish. Fields set in the constructor are
     * read on both the UI thread and the background thread.
     */
    public static class PerformAsyncTaskProcess extends AsyncTask<Void, Void, String> {

        /**
         * When a helper can return null, this must be an Activity, because onPostExecute casts it
         * to show the alert.
         */
        Context ctx;
        /**
         * Created only in onPreExecute when shouldShowProgress is true; onPostExecute checks the
         * same flag before dismissing it.
         */
        ProgressDialog progressDialog;
        String url;
        List<NameValuePair> values;
        int flag;
        String postData;
        String eventName;
        /**
         * Registered with LocalBroadcastManager in onPreExecute; this class never unregisters it,
         * so whoever owns the receiver must do so.
         */
        BroadcastReceiver receiver;
        boolean shouldShowProgress;

        public PerformAsyncTaskProcess(int flag, Context ctx, String url, String postData,
                                       List<NameValuePair> values, String eventName,
                                       BroadcastReceiver receiver, boolean shouldShowProgress) {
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
        protected String doInBackground(Void... voids) {
            // Flag 1 sends a GET, 2 sends a form POST of `values`, 3 calls postData, and any other
            // value yields "". Only flags 1 and 2 can produce null.
            return flag == 1 ? NetworkGlobals.performHttpGet(url) :
                    flag == 2 ? NetworkGlobals.postParams(url, values) :
                            flag == 3 ? NetworkGlobals.postData(url, postData) : "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (shouldShowProgress)
                progressDialog.dismiss();

            // A null result is replaced with "", so the broadcast is still sent and listeners are
            // not left waiting after a network failure.
            if (s == null) {
                Utils.showIosAlert((Activity) ctx, "Error", "Please check your network connection and try again.");
                s = "";
            }

            Intent intent = new Intent(eventName);
            // Two newlines are always appended, so a body of "ok" arrives as "ok\n\n", and an
            // empty result arrives as "\n\n".
            intent.putExtra("message", s + "\n\n");
            // The receiver was registered in onPreExecute, before the request started, so it
            // cannot miss this broadcast.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (shouldShowProgress) {
                progressDialog = new ProgressDialog(ctx);

                progressDialog.setMessage("Loading..");
                progressDialog.show();
            }
            // The receiver is registered only when both the event name is non-empty and a receiver
            // was supplied.
            if (eventName != null && eventName.length() > 0) {
                if (receiver != null)
                    LocalBroadcastManager.getInstance(ctx).registerReceiver((receiver),
                            new IntentFilter(eventName)
                    );
            }
        }
    }
}
