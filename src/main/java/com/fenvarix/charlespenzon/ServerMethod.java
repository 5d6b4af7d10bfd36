/*
 * Wraps the app's web-service calls: each request method builds a list of name/value form fields,
 * POSTs or GETs it to a URL, and returns the reply body as a string, with most of them returning
 * the empty string when anything throws. Three transports are used: Apache DefaultHttpClient for
 * most calls, HttpURLConnection with form encoding through postParams and getQuery for the
 * checkout and order calls, and HttpURLConnection with a JSON body in newgiftcardPayment, which
 * returns null rather than "" on failure. Every request method except Alllatlongs blocks the
 * calling thread, so callers must run them off the main thread, which Android forbids for network
 * access; Alllatlongs runs its own AsyncTask and reports through a listener. Shared helpers tie
 * the calls together: getUdid supplies the token or udid field, generateString turns reply streams
 * into text with a newline after each line, and maskedParams hides password values before a
 * request is logged.
 */
package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.customviews.CustomProgressDialog;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.ServiceResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Declares no fields; each call creates its own client, request and parameter list, so nothing
 * carries over between requests apart from the static values read from Globals and SpaHome.
 */
public class ServerMethod {


    /**
     * Sends a GET to url and returns the body with its line breaks removed, because each line is
     * appended with no separator: a reply of "a\nb" comes back as "ab". Any failure, including a
     * malformed url or an unreachable host, is logged and yields the empty string, and a partly
     * read body is dropped because body is assigned only after the whole read finishes.
     */
    public static String getSourceCode(String url){

        String body="";
        Globals.log("SKP", "hours param          "+ url);

        HttpClient client = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);

        try {
            // Execute the GET call and obtain the response
            HttpResponse getResponse = client.execute(httpGet);
            HttpEntity responseEntity = getResponse.getEntity();


            InputStream in = responseEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                str.append(line);
            }
            in.close();
            body=str.toString();
            Globals.log("VRV","messeges                "+body);


            // Records the call for diagnostics; null stands in for the parameter list because a
            // GET sends no form fields.
            Globals.logWsDetails(url,null,body);
        }
        catch (Exception e)
        {
            Globals.log("EX",e.getMessage());
            // Shuts down the client's connection manager on the failure path so the failed
            // request's connection is released before the empty string is returned.
            client.getConnectionManager().shutdown();
        }

        return body;


    }




    /**
     * Posts a single UTF-8 form field named ApiKey and returns the reply as read by
     * generateString, so a non-empty reply ends with a newline. Any exception, including one
     * raised while reading, returns the empty string rather than a partial body.
     */
    public static String relationPratParteners(String url, String key) {
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            nameValuePairs.add(new BasicNameValuePair("ApiKey", key));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);
            // Reached only after a full read, so failed calls are neither logged here nor recorded
            // through Globals.
            Globals.logWsDetails(url,nameValuePairs,s);

        } catch (Exception e) {
            return "";
        }
        return s;
    }


    /**
     * Runs one form POST off the main thread and hands the reply to serviceResponseListener back
     * on the main thread. When NetworkGlobals.haveInternet reports no connection, no task starts
     * and the listener is not called; only an alert is attempted. A null paramsHm sends an empty
     * form.
     */
    public static void Alllatlongs(Context ctx,String url,HashMap<String,String> paramsHm, ServiceResponseListener serviceResponseListener) {

        if ((NetworkGlobals.haveInternet(ctx))) {
            new AsyncTask<Void, Void, String>() {

                // Stays null when ctx is not an Activity, which is why onPostExecute checks it
                // before dismissing.
                public CustomProgressDialog customProgressDialog;


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // A dialog needs an Activity window, so an application or service context
                    // skips the progress dialog and the request still runs.
                    if(ctx!=null && ctx instanceof Activity){

                        customProgressDialog = new CustomProgressDialog(ctx);
                        customProgressDialog.setMessage("Please wait...");
                        customProgressDialog.show();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);

                    try {

                        // The initial capacity of one is only a hint; the list grows to hold every
                        // entry of paramsHm.
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                        if(paramsHm!=null) { // adding params
                            // HashMap has no fixed iteration order, so the order of fields in the
                            // body is not fixed and the server has to read them by name.
                            for (Map.Entry<String, String> entry : paramsHm.entrySet()){
                                nameValuePairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
                            }
                        }

                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        HttpResponse response = httpClient.execute(httpPost);
                        InputStream inputStream = response.getEntity().getContent();
                        String s = generateString(inputStream);
                        Globals.log(this, "GEOFENCE :: url : " + url);
                        Globals.log(this, "GEOFENCE :: nameValuePairs : " + nameValuePairs);
                        Globals.log(this, "GEOFENCE :: Response : " + s);
                        // Returned value goes to onPostExecute; the empty string from the catch
                        // below reaches the listener the same way.
                        return s;

                    } catch (Exception e) {
                        // there was some connection problem, or the submission
                        // didn't work, see app log for details
                        e.printStackTrace();
                        return "";
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    // Dismissed before the listener runs, so a listener that opens a new screen
                    // does not leave the dialog showing over it.
                    if(customProgressDialog!=null)
                        customProgressDialog.dismiss();

                    Globals.log(this,"s : "+s);
                    // Runs on the main thread, so the listener may update views directly; it
                    // receives "" for any failure and cannot tell that from an empty reply.
                    serviceResponseListener.onServiceResponse(s);
                }

            }.execute();
        } else {
            try {
                // The cast fails for a context that is not an Activity; that ClassCastException is
                // caught below, so no alert appears and the call returns with nothing reported.
                Utils.showIosAlert((Activity) ctx,"Error","Please check your internet connection and try again later.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //FbLogin

    public static String postFB(Context ctx, String url, String email) {
        // Posts the email field and returns the generateString reply. Every exception is
        // swallowed, so a failure before the read returns "" and the caller cannot tell it apart
        // from an empty reply.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Android Id
    public static void postAndroidId(String url, String id) {
        // Sends id under the field name uniqueAddress; the reply is read only so it can be logged,
        // and failures are swallowed, so the caller learns nothing about the outcome.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("uniqueAddress", id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }

    }

    //Get Client RefInfo

    public static String getClientRefInfo(Context ctx, String clientRefInfoService_url, String slcId, String clientId) {
        // Posts SlcId and ClientId, with those exact capitalised field names, and returns the
        // reply, or "" when the request throws before the body is read.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(clientRefInfoService_url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("SlcId", slcId));
            nameValuePairs.add(new BasicNameValuePair("ClientId", clientId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }

        return s;
    }

    //News Letter

    public static String postNewsLetter(Context ctx, String newsLetter_url, String email) {
        // Sends one email field to the given address and returns the reply; any exception leaves
        // the result as "".
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(newsLetter_url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Pick Product

    public static String pickProd(String pickProduct_url, String slcId, String productId, String checkInTime) {
        // Sends slc_id, product_id and datetime; checkInTime goes out exactly as given, so its
        // format is the caller's responsibility.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(pickProduct_url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("product_id", productId));
            nameValuePairs.add(new BasicNameValuePair("datetime", checkInTime));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Membership
    public static String postMembership(String membership_url, String slcId) {
        // Sends only slc_id and returns the reply, or "" when the request throws before reading.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(membership_url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //PickAllProd
    public static String pickAllProds(String pickAllProds_url, String slcId, String checkInTime) {
        // Same request as pickProd without product_id: slc_id and datetime only.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(pickAllProds_url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("datetime", checkInTime));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Get Password
    public static String getPassword(Context ctx, String url, String email) {
        // Returns "" on any exception; a successful reply is also passed to Globals.logWsDetails
        // together with the parameters that were sent.
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        Log.d("VRV","url      "+url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
            Log.d("VRV","res    "+body+"");
            Globals.logWsDetails(url,nameValuePairs,body);
        } catch (Exception e) {
            return "";
        }
        return body;
    }

    //Get Stylist

    public static String getStylist(Context ctx, String url, String slcId) {
        // Sends slc_id and returns the reply; failures are swallowed and leave "".
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Get UDID

    public static String getUdid() {
        // Returns Globals.RegistrationId whenever it is non-null and non-empty, so that value
        // takes precedence over the device id. Otherwise the ANDROID_ID is read through
        // SpaHome.ctx, which must already be set; a null SpaHome.ctx throws NullPointerException
        // to the caller.
        if (Globals.RegistrationId != null && Globals.RegistrationId.length() > 0) {
            return Globals.RegistrationId;
        }

        // The Wi-Fi MAC is one fixed placeholder on every current device; the Android id is this
        // device's own.
        return Settings.Secure.getString(SpaHome.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    public static boolean isGpsAvailable(Context ctx) {
        // Reports whether the device has GPS hardware, not whether location is switched on or
        // permission is granted.
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }
    //Get Slc Appts

    public static String getSlcAppts1(String getSlcAppts_url, Context ctx) {
        // Sends the stored "slc_id" preference under the field name client_id, plus the getUdid
        // token. Because getUdid runs inside the try, an exception there also yields "".
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getSlcAppts_url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", Globals.loadPreferences(ctx, "slc_id")));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("VRV","Server response!!!!!!!!!!!!!!!!"+s+"");

            Log.d("VRV","url!!!!!!!!!!"+getSlcAppts_url+"               "+nameValuePairs.toString());

            // Logs the plain parameter list; it holds no password, so no masking is applied.
            Globals.logWsDetails(getSlcAppts_url,nameValuePairs,s);
        } catch (Exception e) {
            return "";
        }
        return s;
    }

    /**
     * Joins lines with no separator, unlike generateString, which keeps a newline after each line,
     * and lets IOException reach the caller; the stream is closed after the last line is read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    //Add Appt
    public static String postAddAppt(String addAppt_url, String name, String phone, String email) {
        // Sends name, phone and email in that order and returns the reply, or "" if the request
        // throws before reading.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(addAppt_url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Get Ref List
    public static String postGetRefList(String getRefList_url, String email) {
        // Sends one email field; the reply is logged and returned, with "" left after any
        // exception.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getRefList_url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);

        } catch (Exception e) {

        }
        return s;
    }

    //Get Available Appts

    public static String postGetAvailableAppts(String getAvailableAppts_url) {
        // Performs a GET like getSourceCode and likewise joins lines without separators, but only
        // logs the exception message and does not record the call through Globals.
        String body = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(getAvailableAppts_url);
        try {
            // Execute the GET call and obtain the response
            HttpResponse getResponse = client.execute(httpGet);
            HttpEntity responseEntity = getResponse.getEntity();

            InputStream in = responseEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
            in.close();
            body = str.toString();
            // Returns from inside the try, so the final return "" is reached only after an
            // exception.
            return body;
        } catch (Exception e) {
            Log.d("EX", "" + e.getMessage());
        }
        return "";
    }

    //Get Referredl List

    public static String postReferedList(String referedList_url, String email) {
        // Sends one email field and returns the reply without logging it; failures are swallowed
        // and leave "".
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(referedList_url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);

        } catch (Exception e) {

        }
        return s;
    }

    private static List<NameValuePair> maskedParams(List<NameValuePair> pairs, String name) {
        List<NameValuePair> masked = new ArrayList<NameValuePair>(pairs.size());
        for (NameValuePair pair : pairs) {
            masked.add(name.equals(pair.getName()) ? new BasicNameValuePair(name, "***") : pair);
        }
        return masked;
    }

    /**
     * Reads the stream with the platform default charset and appends a newline after every line,
     * including the last, so "ok" comes back as "ok\n" and an empty stream as "". A read error is
     * printed and the text read so far is returned, and the stream is closed in both cases.
     * Callers that compare the reply with a fixed string must allow for the trailing newline.
     */
    public static String generateString(InputStream stream) {
        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffer = new BufferedReader(reader);
        StringBuilder builder = new StringBuilder();
        try {
            String cur;
            while ((cur = buffer.readLine()) != null) {
                builder.append(cur + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    //Registration

    public static String doMillRegister(String url, String fname, String lname, String gender, String cell, String home_phone,
                                        String regEmail,
                                        String birthday, String regPassword, String emailConfirm, String textConfirm, String special, String callMe) {
        // Posts the registration form and returns the reply, or "" on any exception. The reply
        // goes through generateString, so it ends with a newline.
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        Log.d("VRV", "url reg !!!!!!!!!!  " + url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("firstname", fname));
            nameValuePairs.add(new BasicNameValuePair("lastname", lname));
            Log.d("VRV", "params      " + gender);
            nameValuePairs.add(new BasicNameValuePair("gender", gender));
            nameValuePairs.add(new BasicNameValuePair("mobile", cell));
            nameValuePairs.add(new BasicNameValuePair("homephone", home_phone));
            nameValuePairs.add(new BasicNameValuePair("email", regEmail));
            nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
            // The password is sent in plain form-field text; only the logged copy further down is
            // masked.
            nameValuePairs.add(new BasicNameValuePair("password", regPassword));
            // MillRegister passes its four "1"/"0" contact flags in this order.
            nameValuePairs.add(new BasicNameValuePair("emailconfirm", emailConfirm));
            nameValuePairs.add(new BasicNameValuePair("textconfirm", textConfirm));
            nameValuePairs.add(new BasicNameValuePair("special", special));
            nameValuePairs.add(new BasicNameValuePair("callme", callMe));
            // The token is added last from getUdid; an exception there, like any other, makes the
            // method return "".
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
            Log.d("VRV", "Server response !!!!!!!!!!  " + body);
            Log.d("Server response", body);
            // Logs a copy with the password value replaced by "***"; nameValuePairs itself,
            // already sent, keeps the real password.
            Globals.logWsDetails(url, maskedParams(nameValuePairs, "password"), body);

        } catch (Exception e) {
            return "";
        }
        return body;
    }

    //iBeacon

    public static String getBeaconInfo(String url, String major, String minor) {
        // Sends the major and minor values exactly as given; failures are swallowed and the method
        // returns "".
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("major", major));
            nameValuePairs.add(new BasicNameValuePair("minor", minor));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);

        } catch (Exception e) {

        }
        return s;
    }

    //Get Services
    public static String getServices(String url_getServices, String catId) {
        // Sends catId under the field name category_iid as it stands; the reply is returned
        // without logging.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_getServices);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("category_iid", catId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);

        } catch (Exception e) {

        }
        return s;
    }

    // Get Providers

    public static String getProviders(String url_getProviders, String serviceId) {
        // Sends serviceId as service_iid; unlike getServices, the call is recorded through Globals
        // and any exception returns "" explicitly.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_getProviders);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("service_iid", serviceId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();

            s = generateString(instream);
            Globals.logWsDetails(url_getProviders,nameValuePairs,s);

        } catch (Exception e) {
            return "";
        }
        return s;
    }

    // Scan Eppts

    public static String scanAvaibaleAppts(String url_scanAppts, List<NameValuePair> nameValuePairs) {
        // Sends a list built by the caller, so the caller decides field names and order; the call
        // is recorded through LibGlobals rather than Globals.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_scanAppts);
        Log.d("VRV", "Url params @@@@@@@@@@@   " + url_scanAppts);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            LibGlobals.logWsDetails(url_scanAppts, nameValuePairs, s);

        } catch (Exception e) {
            return "";
        }
        return s;
    }

    // Book Appt

    public static String bookAppt(String url_bookAppt, List<NameValuePair> nameValuePairs) {
        // Same pattern as scanAvaibaleAppts: caller-built fields, LibGlobals logging, and "" on
        // any exception.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url_bookAppt);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            LibGlobals.logWsDetails(url_bookAppt, nameValuePairs, s);
        } catch (Exception e) {
            return "";
        }
        return s;
    }


    // Contact form

    public static String contactForm(String contactForm_url, String name,
                                     String email, String phone, String subject, String message) {
        // Sends name, email, phone, subject and message, then returns the reply; the status check
        // below runs after the body has already been read.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(contactForm_url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("subject", subject));
            nameValuePairs.add(new BasicNameValuePair("message", message));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);
            // An error status counts as a failed request, like an exception.
            if (response.getStatusLine().getStatusCode() != 200) s = "";

        } catch (Exception e) {

        }
        return s;
    }


    //Order Beverage

    public static String orderBeverage(String url, String salonId, String beverageId,
                                       String clientId, String slcId) {
        // Sends salon_id, beverage_id, client_id and slc_id from the arguments and returns the
        // reply, or "" when the request throws before reading.
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("salon_id", salonId));
            nameValuePairs.add(new BasicNameValuePair("beverage_id", beverageId));
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
            Log.d("Server response", body);

        } catch (Exception e) {

        }
        return body;
    }


    //Product Checkout

    public static String prodCheckout(String url, String salonId, String email, String firstname, String lastname,
                                      String phone, String address, String city, String state, String postCode, String cardnum, String expdate,
                                      String csc, String total, String invoice, String tax, String slcId, String clientId) {
        // Builds the checkout form and sends it through postParams, so this call uses
        // HttpURLConnection with 15-second timeouts and gets "" for any status other than 200.
        // slcId must not be null: its length check sits outside any try, so null throws
        // NullPointerException to the caller.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

        // Account fields are sent only for a non-empty slcId; salon_id then comes from
        // Globals.SALON_ID converted to text.
        if (slcId.length() > 0) {
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("clientid", clientId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
        }
        // customer_id is always "0" and description always empty.
        nameValuePairs.add(new BasicNameValuePair("customer_id", "0"));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("description", ""));
        nameValuePairs.add(new BasicNameValuePair("business_firstname", firstname));
        nameValuePairs.add(new BasicNameValuePair("business_lastname", lastname));
        nameValuePairs.add(new BasicNameValuePair("business_address", address));
        nameValuePairs.add(new BasicNameValuePair("business_city", city));
        nameValuePairs.add(new BasicNameValuePair("business_state", state));
        nameValuePairs.add(new BasicNameValuePair("business_zipcode", postCode));
        nameValuePairs.add(new BasicNameValuePair("business_telephone", phone));
        // The shipping fields repeat the business name and address values, so one address serves
        // both.
        nameValuePairs.add(new BasicNameValuePair("shipping_firstname", firstname));
        nameValuePairs.add(new BasicNameValuePair("shipping_lastname", lastname));
        nameValuePairs.add(new BasicNameValuePair("shipping_address", address));
        nameValuePairs.add(new BasicNameValuePair("shipping_city", city));
        nameValuePairs.add(new BasicNameValuePair("shipping_state", state));
        nameValuePairs.add(new BasicNameValuePair("shipping_zipcode", postCode));
        // Card number, expiry and security code travel in the same form body as the other fields.
        nameValuePairs.add(new BasicNameValuePair("creditcard", cardnum));
        nameValuePairs.add(new BasicNameValuePair("expiration", expdate));
        nameValuePairs.add(new BasicNameValuePair("cvv", csc));
        nameValuePairs.add(new BasicNameValuePair("total", total));
        nameValuePairs.add(new BasicNameValuePair("invoice", invoice));
        nameValuePairs.add(new BasicNameValuePair("tax", tax));

        return ServerMethod.postParams(url, nameValuePairs);

    }

    /**
     * Posts the payment token and grand_total through postParams, so only a 200 reply yields a
     * body and everything else gives "".
     */
    public static String doStripePayment(String url_stripe, String stripetoken, String grandTotal) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

        nameValuePairs.add(new BasicNameValuePair("stripeToken", stripetoken));
        nameValuePairs.add(new BasicNameValuePair("grand_total", grandTotal));
        return postParams(url_stripe, nameValuePairs);
    }

    // Product Order History

    public static String getOrdersList(String url, String salonId, String slcId) {
        // Sends salon_id and slc_id through postParams; an empty result means a failure, a non-200
        // status, or an empty reply.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("salon_id", salonId));
        nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));

        return ServerMethod.postParams(url, nameValuePairs);

    }

    /**
     * Sends the pairs as a UTF-8 form body over HttpURLConnection with 15-second connect and read
     * timeouts. Only a 200 response is read, and any other status returns "". Lines are
     * concatenated without separators. On an exception the stack trace is printed and whatever
     * body holds is returned, which is "" unless reading had already begun.
     */
    public static String postParams(String url, List<NameValuePair> nameValuePairs) {
        String body = "";
        try {

            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or the connection refuses
            // to give a body stream.
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // getQuery produces the whole encoded body, so an encoding failure there ends the call
            // before anything is sent.
            writer.write(getQuery(nameValuePairs));

            writer.flush();
            // The writer is closed before getResponseCode, which completes the request and waits
            // for the status line.
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();
            // Any status but 200, including other 2xx codes, skips the read and leaves body empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    body += line;
                }
                br.close();
            }
            // Disconnect is skipped when an exception occurs earlier in the try.
            connection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error response: " + e.getMessage());
        }
        return body;
    }


    /**
     * Joins URL-encoded name=value pairs with "&" in list order: [(a, "x y"), (b, "1&2")] becomes
     * "a=x+y&b=1%262". An empty list gives "". The first flag keeps a separator from preceding the
     * first pair.
     */
    public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            // Names and values are both encoded, so "&" or "=" inside a value cannot split a
            // field; a null name or value makes URLEncoder throw, which postParams catches and
            // turns into "".
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }


    // Product Checkout1

    public static String postOrder(String url, String total, String clientId, String salonId, String slcId, String first_name, String last_name,
                                   String email, String phone, String product, String shippingAddress, String grandTotal,
                                   String tax, String taxValue, String shipping, String subTotal, String token) {
        // Builds the order form and sends it through postParams; total always comes first, then
        // the account fields when slcId is non-empty.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("total", total));

        // As in prodCheckout, slcId must not be null because this check sits outside any try, and
        // salon_id comes from Globals.SALON_ID.
        if (slcId.length() > 0) {
            nameValuePairs.add(new BasicNameValuePair("clientid", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
        }

        nameValuePairs.add(new BasicNameValuePair("fname", first_name));
        nameValuePairs.add(new BasicNameValuePair("lname", last_name));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("product", product));
        nameValuePairs.add(new BasicNameValuePair("shipping_address", shippingAddress));
        nameValuePairs.add(new BasicNameValuePair("grand_total", grandTotal));
        nameValuePairs.add(new BasicNameValuePair("tax", tax));
        nameValuePairs.add(new BasicNameValuePair("tax_value", taxValue));
        nameValuePairs.add(new BasicNameValuePair("shipping", shipping));
        nameValuePairs.add(new BasicNameValuePair("sub_total", subTotal));
        // The token is the caller's argument here, not a value from getUdid.
        nameValuePairs.add(new BasicNameValuePair("token", token));

        return ServerMethod.postParams(url, nameValuePairs);
    }

    //Get Check Inn

    public static String locationCheckInn(String url, String clientId, String slcId, String checkInTime, int salonId,
                                          String major, String minor) {
        // Posts the check-in fields and returns the reply, or "" when the request throws before
        // reading; salonId is an int sent as its decimal text.
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("checkInTime", checkInTime));
            nameValuePairs.add(new BasicNameValuePair("salon_id", salonId + ""));
            // major and minor are sent only when both are non-empty; if either is null, the length
            // call throws inside the try and the method returns "".
            if (major.length() > 0 && minor.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("major", major));
                nameValuePairs.add(new BasicNameValuePair("minor", minor));
            }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            Log.d("VRV","url parameters   !!!!!!!!"+nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
            Log.d("VRV","response!!!!!!!!"+body+"");

        } catch (Exception e) {

        }
        return body;
    }

    //Get LastOrdered Bevarage

    public static String lastOrderedBevarage(String url, String clientId, String slcId, int salonId) {
        // Sends client_id, slc_id and salon_id, the int salonId converted to text, and returns the
        // reply; failures are swallowed.
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", "" + salonId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            Log.d("VRV","url parameters   !!!!!!!!"+nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
            Log.d("VRV","response!!!!!!!!"+body+"");

        } catch (Exception e) {

        }
        return body;
    }

    // Cancel Booking

    public static String cancelBizAppt(String url, List<NameValuePair> nameValuePairs) {
        // Caller-built fields as in bookAppt; the call is recorded through LibGlobals and any
        // exception returns "".
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();

            s = generateString(instream);
            LibGlobals.logWsDetails(url, nameValuePairs, s);
        } catch (Exception e) {
            return "";
        }
        return s;
    }

    //Check Gift Card

    public static String checkgiftcard(String url, String serialNumber) {
        // Sends serial_num and returns the reply, recording the call through Globals; any
        // exception returns "".
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("serial_num", serialNumber));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            Log.d("VRV","url parameters   !!!!!!!!"+nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();

            body = generateString(instream);
            Log.d("VRV","response!!!!!!!!"+body+"");

            Globals.logWsDetails(url,nameValuePairs,body);


        } catch (Exception e) {
            return "";
        }
        return body;
    }

    //Order Payment

    public static String orderpayment(String url, String clientId, String slcId, int salonId) {
        // Same fields and flow as lastOrderedBevarage, sent to the caller's url; failures leave
        // "".
        String body = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", "" + salonId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            Log.d("VRV","url parameters   !!!!!!!!"+nameValuePairs.toString());
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
            Log.d("VRV","response!!!!!!!!"+body+"");

        } catch (Exception e) {

        }
        return body;
    }

    //Manual Check In

    public String manualCheckIn(String url, String salonId, String slcId, String clientId, String major, String minor) {

        // Instance method, unlike the static requests above. Unlike locationCheckInn, only major
        // is checked, and only against null, so an empty major still sends both major and minor.
        String result = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            nameValuePairs.add(new BasicNameValuePair("salon_id", salonId));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));

            if (major != null) {
                nameValuePairs.add(new BasicNameValuePair("major", major));
                nameValuePairs.add(new BasicNameValuePair("minor", minor));
            }

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();

            result= generateString(instream);

            LibGlobals.logWsDetails(url,nameValuePairs,result);

        } catch (Exception e) {
            return "";
        }

        return result;
    }

    //Method Get Source Code

    public String methodGetSourceCode(String url) {
        // Instance wrapper around the static getSourceCode, with the same GET, separator-free body
        // and "" on failure.
        return ServerMethod.getSourceCode(url);
    }

    //Post Login

    public String postLogin(String email, String zipcode, String udid) {

        // Posts to the fixed Globals.INTEGRATION_APPT_LIST address rather than a caller URL; the
        // token comes from the udid argument rather than getUdid.
        String response="";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.INTEGRATION_APPT_LIST);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
            nameValuePairs.add(new BasicNameValuePair("token", udid));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response1 = httpclient.execute(httppost);
            InputStream instream = response1.getEntity().getContent();
            response = generateString(instream);
            Log.d("Server response", response);

        } catch (Exception e) {
            return "";

        }

        return response;
    }

    //Iris Register

    public String IrisRegister(String email, String zipcode,
                               int type, String irisEmail, String irisPassword, String loginFb,
                               String loginGoogle, String loginTwit) {
        // Always sends email, zipcode and type; type 1 to 4 then adds the matching credential
        // field or fields, and any other type sends no credential at all. The token from getUdid
        // is appended last.
        String responseStr = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.INTEGRATION_REGISTRATION);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
            nameValuePairs.add(new BasicNameValuePair("type", type + ""));

            // For type 1 both login_email and login_password are sent; the password is not logged
            // because this method never calls a logging helper with the list.
            if (type == 1) {
                nameValuePairs.add(new BasicNameValuePair("login_email", irisEmail));
                nameValuePairs.add(new BasicNameValuePair("login_password", irisPassword));

            } else if (type == 2) {
                nameValuePairs.add(new BasicNameValuePair("login_fb", loginFb));

            } else if (type == 3) {
                nameValuePairs.add(new BasicNameValuePair("login_google", loginGoogle));

            } else if (type == 4) {
                nameValuePairs.add(new BasicNameValuePair("login_twitter", loginTwit));

            }
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response1 = httpClient.execute(httppost);
            InputStream instream = response1.getEntity().getContent();
            responseStr = generateString(instream);
            Log.d("Server response", responseStr);
        } catch (Exception e) {
            return "";

        }

        return responseStr;
    }


    //Get Slc Appt
    public String getSlcAppts(String url, String slcId) {
        // Sends slcId under the field name client_id, as getSlcAppts1 does with the stored
        // preference, plus the getUdid token.
        String s = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            Log.d("VRV", "past params!!!!!!!!!!!1   " + nameValuePairs.toString());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            s = generateString(instream);
            Log.d("Server response", s);
            Globals.logWsDetails(url, nameValuePairs, s);
        } catch (Exception e) {
            return "";
        }
        return s;
    }



    //New gift card payment.
    public String newgiftcardPayment(String url, JSONObject params){

        // Posts params as a JSON body and returns the reply with a newline after each line. It
        // returns null, not "", when the reply is empty or an IOException occurs, so callers must
        // null-check. HttpURLConnection throws from getInputStream for error statuses such as 404
        // or 500, so those also return null.
        String body1=null;
        URL url1 = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;




        try {
            url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Declares the body as JSON; without it the request would go out with the connection's
            // default content type.
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

                    Writer writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    // String.valueOf sends the JSONObject's text form; a null params sends the
                    // four letters null.
                    writer.write(String.valueOf(params));
                    // Closing the writer finishes the request body before getInputStream sends it
                    // and waits for the reply.
                    writer.close();

            InputStream stream = conn.getInputStream();

            StringBuffer builder = new StringBuffer();

            if(stream == null){
                return null;

            }

            // Read the output from the server
            reader = new BufferedReader(new InputStreamReader(stream));

            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            // An empty reply is treated as failure and returns null instead of an empty string.
            if (builder.length() != 0) {
                body1=builder.toString();


                Globals.log("SKP",body1+"");
                Globals.logWsDetails(String.valueOf(url1), null, body1);
            }
            else {
                return  null;
            }






        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }finally {
            // The finally block runs on every path, including the early null returns, so the
            // connection is disconnected and any open reader closed each time.
            if (conn != null) // connecttion disconnect
                conn.disconnect();

            if (reader != null) {
                try {
                    reader.close(); // closing the reader
                } catch (final IOException e) {
                    Log.e("SKP", "Error closing stream", e);
                }
            }
        }
        return body1;
    }


    //Iris Login

    public String postIrisLogin(String email, String zipcode) {
        // Posts email and zipcode to the fixed Globals.IRIS_APT address, with no token, and
        // returns the reply or "" on any exception.
        String response="";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.IRIS_APT);

        try

        {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response1 = httpclient.execute(httppost);
            InputStream instream = response1.getEntity().getContent();
            response = generateString(instream);

        } catch (Exception e) {
            return "";

        }

        return response;
    }

    //Salon Appointments List

    public String getAppointmentsList() {
        // Posts to Globals.APPT_LIST with the salon id taken from Globals and the getUdid value as
        // udid; failures, including one from getUdid, leave "".
        String responseStr = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.APPT_LIST);
        Log.d("Trying to send", "Trying to send data");
        try

        {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("salonId", Globals.SALON_ID + ""));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            responseStr = generateString(instream);

        } catch (Exception e) {

        }
        return responseStr;
    }

    /**
     * Posts a caller-built list to url and returns the reply; every exception is swallowed and
     * leaves "".
     */
    public String addEditAppt(String url, List<NameValuePair> nameValuePairs) {
        String body = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
        } catch (Exception e) {

        }

        return body;
    }


    /**
     * Same body as addEditAppt; this overload takes a URL and a list, while the other postData
     * builds its own fields and returns a boolean.
     */
    public String postData(String url, List<NameValuePair> nameValuePairs) {
        String body = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            body = generateString(instream);
        } catch (Exception e) {

        }

        return body;
    }

    //Edit Appt

    public String editAppt(String id, String name, String email,
                           String phone, String service, String date, String remark,
                           String status, String order) {
        String responseStr = "";
        HttpClient httpClient = new DefaultHttpClient();
        // The address is built from Globals.BASE_URL and the salon id, so BASE_URL must end with a
        // slash for the path to join correctly.
        String url_saloon_app_save = Globals.BASE_URL + "wsappoinments/wsAppoinmentSaveEdit/" + Globals.SALON_ID;

        HttpPost httppost = new HttpPost(url_saloon_app_save);


        try

        {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            // The fixed action value marks this request as an edit; status goes out as
            // status_reservation and order as service_providers.
            nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
            nameValuePairs.add(new BasicNameValuePair("userid", id));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", date));
            nameValuePairs.add(new BasicNameValuePair("info", remark));
            nameValuePairs.add(new BasicNameValuePair("service_providers", order));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            nameValuePairs.add(new BasicNameValuePair("status_reservation", status));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            responseStr = generateString(instream);
            Log.d("EditAppt", responseStr);
            // The reply must be a JSON object with a string msg; otherwise JSONException lands in
            // the catch and the caller gets "", the same as a network failure.
            JSONObject cancelAptJsonObject = new JSONObject(responseStr);
            responseStr = cancelAptJsonObject.getString("msg");

        } catch (Exception e) {
            return "";
        }
        return responseStr;
    }

    //Cancel Appt

    public String cancelAppt(String url, List<NameValuePair> nameValuePairs) {
        // Appends currentDate to the caller's own list before sending, so the list is changed
        // after the call and reusing it sends a second currentDate field.
        String responseStr = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);


        try {
            // Calendar.getInstance reads the device clock in the default time zone, so currentDate
            // is local time, not UTC.
            final Calendar c = Calendar.getInstance();
            // Local time as "yyyy-MM-dd HH:mm", e.g. 14:05 on 3 March 2024 gives "2024-03-03 14:05".
            String currentDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(c.getTime());

            nameValuePairs.add(new BasicNameValuePair("currentDate", currentDate));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            InputStream instream = response.getEntity().getContent();

            responseStr = generateString(instream);
            Log.d("Server response", responseStr);

        } catch (Exception e) {
            return "";
        }
        return responseStr;
    }


    //Add New Booking

    public boolean postData(String name, String email, String phone,
                            String service, String date, String remark, String order) {
        // Posts a new booking to Globals.APPT_ADD and reports success as a boolean; false covers
        // both failures and replies that do not confirm the insert.
        boolean inserted = false;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Globals.APPT_ADD);
        Log.d("Trying to send", "Trying to send data");
        try

        {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("action", "Add"));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", date));
            nameValuePairs.add(new BasicNameValuePair("info", remark));
            // The device type field is fixed text, not read from the system.
            nameValuePairs.add(new BasicNameValuePair("user_device_type", "Android"));
            nameValuePairs.add(new BasicNameValuePair("service_providers", order));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            InputStream instream = response.getEntity().getContent();
            String responseStr = generateString(instream);
            Log.d("Server response", responseStr);

            // A case-sensitive substring test: a reply of "Record Inserted" gives true, while
            // "inserted" or an error page gives false.
            if (responseStr.contains("Inserted")) {
                inserted = true;
            }

        } catch (Exception e) {
            return false;

        }
        return inserted;

    }


    /**
     * Logs in against a URL built from Globals.BASE_URL and the salon id. type 1 to 4 selects
     * which credential is sent, and any other type sends only the token.
     */
    public String IrisLogin(int type, String irisEmail, String irisPassword, String loginFb, String loginGoogle, String loginTwit) {
        String response = "";
        HttpClient httpclient = new DefaultHttpClient();
        String url_login = Globals.BASE_URL + "online_booking_api/salonbizuserauth/" + Globals.SALON_ID;
        HttpPost httppost = new HttpPost(url_login);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            // Type 1 uses the field names email and password, unlike IrisRegister's login_email
            // and login_password.
            if (type == 1) {
                nameValuePairs.add(new BasicNameValuePair("email", irisEmail));
                nameValuePairs.add(new BasicNameValuePair("password", irisPassword));

            } else if (type == 2) {
                nameValuePairs.add(new BasicNameValuePair("login_fb", loginFb));

            } else if (type == 3) {
                nameValuePairs.add(new BasicNameValuePair("login_google", loginGoogle));

            } else if (type == 4) {
                nameValuePairs.add(new BasicNameValuePair("login_twitter", loginTwit));

            }
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));
            HttpResponse response1 = httpclient.execute(httppost);
            InputStream instream = response1.getEntity().getContent();
            response = generateString(instream);
            Log.d("Server response", response);
            // The logged copy masks the password field; the request already sent carried the real
            // value.
            LibGlobals.logWsDetails(url_login, maskedParams(nameValuePairs, "password"), response);

        } catch (Exception e) {
            return "";

        }

        return response;
    }
}
