/*
 * Wraps the client library's web-service requests in blocking helpers built on Apache HttpClient.
 * Most of them build name-value form fields, URL-encode them as UTF-8 into a POST body, run it on
 * a new DefaultHttpClient and read the reply as text, mostly through generateString; getSourceCode
 * and postGetAvailableAppts send a plain GET instead. Exceptions raised inside each try become an
 * empty string, or false for the boolean methods, so a network error looks like an empty reply,
 * and the HTTP status code is never checked. Shared inputs come from LibGlobals (salon id,
 * registration id, fixed URLs, the Is_Category flag) and from ServerMethod.getUdid(). Only
 * makeServiceCall leaves the calling thread; every other method blocks and belongs on a background
 * thread, since Android throws NetworkOnMainThreadException on the main thread and the catch would
 * turn that into "".
 */
package com.fenvarix.charlespenzon.wacclientlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;
import com.fenvarix.charlespenzon.wacclientlib.customviews.CustomProgressDialog;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.ServiceResponseListener;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
 * Declares no fields, so nothing is shared between calls; the instance methods only need a plain
 * new LibServerMethod().
 */
public class LibServerMethod {

    /**
     * Fetches urlStr with a GET and joins the body's lines with no separator. A reply of "a\nb"
     * comes back as "ab", where generateString would give "a\nb\n".
     */
    public static String getSourceCode( String urlStr) {

        HttpClient httpClient = new DefaultHttpClient();
        // The request object is built before the try, so a malformed urlStr throws
        // IllegalArgumentException to the caller instead of returning "". The same holds for the
        // HttpPost built in every other method.
        HttpGet httpGet = new HttpGet(urlStr);
        // The URL is logged before the request runs, so the target appears in the log even when
        // the call then fails.
        Log.d("EX", urlStr);
        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);

            InputStream in = httpResponse.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder str = new StringBuilder();

            String line = null;
            // readLine strips each line terminator and nothing is put back, so the lines run
            // straight together.
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
            in.close();
            return str.toString();

        } catch (Exception e) {
            // getMessage() can return null, and Log.d throws on a null message, hence the "" +.
            Log.d("EX", "" + e.getMessage());
            httpClient.getConnectionManager().shutdown();
            // An empty string is the failure value, and it cannot be told apart from a server that
            // really sent an empty body.
            return "";
        }
    }

    /**
     * Posts thirteen fields, the twelve value arguments plus a token, and returns the raw reply
     * text, or "" on failure.
     */
    public static String doMillRegister(String urlStr, String firstname, String lastname,
                                        String gender, String mobile, String homephone,
                                        String email, String birthday, String password,
                                        String emailConfirm, String textConfirm, String special, String callMe) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            // These are the server's form keys. The camelCase arguments emailConfirm, textConfirm
            // and callMe are sent under the lowercase keys emailconfirm, textconfirm and callme.
            nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
            nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
            nameValuePairs.add(new BasicNameValuePair("gender", gender));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
            nameValuePairs.add(new BasicNameValuePair("homephone", homephone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("emailconfirm", emailConfirm));
            nameValuePairs.add(new BasicNameValuePair("textconfirm", textConfirm));
            nameValuePairs.add(new BasicNameValuePair("special", special));
            nameValuePairs.add(new BasicNameValuePair("callme", callMe));
            // The token is not an argument: it is read from ServerMethod.getUdid() at the moment
            // of the call.
            nameValuePairs.add(new BasicNameValuePair("token",ServerMethod.getUdid()));

            // Naming UTF-8 makes non-ASCII input percent-encode as UTF-8 bytes, so "é" goes out as
            // %C3%A9 rather than in the entity's default charset.
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            // converting string to entity
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            // generateString adds a newline after every line, so any non-empty reply returned here
            // ends with "\n".
            String response = LibServerMethod.generateString(in);
            Log.d("Server response", response);
            // Only the url and the response are logged: the fields hold the password and personal
            // details.
            LibGlobals.logWsDetails(urlStr, null, response);
            return response;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Posts a single email field to urlStr and returns the reply text, or "" on failure.
     */
    public static String postFB(Context context, String urlStr, String email) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            // converting string to entity
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The code goes out under the key "coupon" exactly as passed; nothing here trims or checks it,
     * so a code typed with spaces is sent with them.
     */
    public static String applyCoupon(String urlStr, String coupen) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("coupon", coupen));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * salonId goes out as SlcId and clientRefId as ClientId. These capitalised keys differ from
     * the slc_id used by other calls and must stay as written.
     */
    public static String getClientRefInfo(Context context, String urlStr, String salonId, String clientRefId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("SlcId", salonId));
            nameValuePairs.add(new BasicNameValuePair("ClientId", clientRefId));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts the caller's list unchanged, so the caller decides the field names, their order and
     * any duplicate names. Returns the reply text, or "" on failure.
     */
    public static String sendOrder(String urlStr, List<NameValuePair> nameValuePairs) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {

            // converting string to entity
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same request shape as sendOrder: the caller's pairs are posted unchanged and the reply comes
     * back as text.
     */
    public static String saveOrder(Context context, String urlStr, List<NameValuePair> nameValuePairs) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {

            // converting string to entity
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Logs in at the fixed LibGlobals.URL_PRODUCTS_USER_LOGIN URL and adds the global salon id and
     * registration id to the two credentials. Unlike most methods here, it does not write the
     * reply to Log.
     */
    public static String prodLogin(String username,String password) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.URL_PRODUCTS_USER_LOGIN);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            // Concatenating with "" turns LibGlobals.SALON_ID into its text form whatever its
            // type; a value of 42 would go out as "42".
            nameValuePairs.add(new BasicNameValuePair("salon_id", "" + LibGlobals.SALON_ID));
            // user_mac carries whatever LibGlobals.RegistrationId holds at the moment of the call.
            nameValuePairs.add(new BasicNameValuePair("user_mac", LibGlobals.RegistrationId));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            // converting string to entity
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends both the caller's slcId and the global salon id, under the keys slc_id and salon_id.
     */
    public static String getOrders(Context context, String urlStr, String slcId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("salon_id", LibGlobals.SALON_ID + ""));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            // converting string to entity
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * LibGlobals.Is_Category, read at call time, picks the filter. When it is true only
     * category_id is sent and BrandId is ignored; when it is false only manufacturer_id is sent
     * and CatId is ignored. sale_id is the text "true" on both branches.
     */
    public static String OnSale(String urlStr, String CatId, String BrandId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        // This line logs CatId on both branches, including when the brand branch is taken.
        Log.d("Server response", urlStr+"  "+CatId);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            if (LibGlobals.Is_Category) {
                nameValuePairs.add(new BasicNameValuePair("category_id", CatId));
                nameValuePairs.add(new BasicNameValuePair("sale_id", "true"));
            } else {
                nameValuePairs.add(new BasicNameValuePair("manufacturer_id", BrandId));
                nameValuePairs.add(new BasicNameValuePair("sale_id", "true"));
            }
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Makes the same Is_Category choice as OnSale, but sale_id carries isOnSale as "true" or
     * "false". With true it sends exactly what OnSale sends.
     */
    public static String OnSale2(String urlStr, String CatId, String BrandId, boolean isOnSale) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        Log.d("Server response", urlStr+"  "+CatId);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            if (LibGlobals.Is_Category) {
                nameValuePairs.add(new BasicNameValuePair("category_id", CatId));
                nameValuePairs.add(new BasicNameValuePair("sale_id", isOnSale+""));
            } else {
                nameValuePairs.add(new BasicNameValuePair("manufacturer_id", BrandId));
                nameValuePairs.add(new BasicNameValuePair("sale_id", isOnSale+""));
            }
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The body has the same shape as postFB's, a single email field; only the URL the caller
     * passes differs.
     */
    public static String postNewsLetter(Context context, String urlStr, String email) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            // converting string to entity
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Registers at the fixed LibGlobals.PROD_REGISTER URL. The phone argument goes out under the
     * key telephone, and the global registration id as user_mac.
     */
    public static String prodRegister(String firstName, String lastName, String salonName,
                                      String currentAccount, String phone, String email, String password) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.PROD_REGISTER);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("firstname", firstName));
            nameValuePairs.add(new BasicNameValuePair("lastname", lastName));
            nameValuePairs.add(new BasicNameValuePair("salon_name", salonName));
            nameValuePairs.add(new BasicNameValuePair("current_account", currentAccount));
            nameValuePairs.add(new BasicNameValuePair("telephone", phone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("user_mac", LibGlobals.RegistrationId));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * dateTime is sent exactly as the caller formatted it; unlike cancelAppt, nothing here builds
     * or checks a date.
     */
    public static String pickProd(String urlStr, String slcId, String prodId, String dateTime) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("product_id", prodId));
            nameValuePairs.add(new BasicNameValuePair("datetime", dateTime));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts slc_id alone and returns the reply text, or "" on failure.
     */
    public static String postMembership(String urlStr, String slcId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Works like pickProd without product_id: only slc_id and datetime are sent.
     */
    public static String pickAllProds(String urlStr, String slcId, String dateTime) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            nameValuePairs.add(new BasicNameValuePair("datetime", dateTime));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The address goes out under login_email, not under the email key that postFB and
     * postNewsLetter use.
     */
    public static String getPassword(Context context, String urlStr, String email_id) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("login_email", email_id));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts slc_id alone, the same body as postMembership; only the caller's URL tells the two
     * apart.
     */
    public static String getStylist(Context context, String urlStr, String slcId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slcId));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reports whether the device has GPS hardware, through the FEATURE_LOCATION_GPS system
     * feature. It says nothing about whether location is switched on or permitted, and it makes no
     * network call, so it may run on the main thread.
     */
    public static boolean isGpsAvailable(Context context) {
        PackageManager pmanager = context.getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * username goes out as name and number as phone, together with email.
     */
    public static String postAddAppt(String urlStr, String username, String number, String email) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", username));
            nameValuePairs.add(new BasicNameValuePair("phone", number));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Posts a single email field and logs the reply before returning it.
     */
    public static String postGetRefList(String urlStr, String email) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Despite the post prefix, this sends a GET with no body, so any parameters must already be in
     * urlStr. Lines are joined with no separator as in getSourceCode, and the URL is not logged.
     */
    public static String postGetAvailableAppts(String urlStr) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urlStr);

        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);

            InputStream in = httpResponse.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder str = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line);
            }
            in.close();
            return str.toString();

        } catch (Exception e) {
            // As in getSourceCode, "" + keeps a null exception message from making Log.d throw.
            Log.d("EX", "" + e.getMessage());
            return "";
        }
    }

    /**
     * Sends the same single-email body as postGetRefList, but does not write the reply to Log.
     */
    public static String postReferedList(String urlStr, String email) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            return response;
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Reads the stream to its end as text in the platform default charset, UTF-8 on Android, and
     * ends each line with "\n". CR, LF and CRLF endings all become LF, so "a\r\nb" turns into
     * "a\nb\n", and an empty stream gives "".
     */
    public static String generateString(InputStream stream) {

        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(reader);

        StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // The newline follows every line, the last one included, so a one-line body "ok"
                // comes back as "ok\n". contains checks are unaffected, but an equals comparison
                // would need trim.
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut off partway is not returned as if it were whole.
            stringBuilder.setLength(0);
        }
        try {
            // Closing sits outside the read loop's try, so the stream is released even after a
            // read failure. A failure to close is only printed and keeps the text already read.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Posts major and minor as given, then passes the URL, the pairs and the reply to
     * LibGlobals.logWsDetails. The reply itself is not written to Log.
     */
    public static String getBeaconInfo(String urlStr, String major, String minor) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("major", major));
            nameValuePairs.add(new BasicNameValuePair("minor", minor));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);

            LibGlobals.logWsDetails(urlStr, nameValuePairs, response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts the caller's pairs and returns the reply without logging it. It overloads the instance
     * postData, which takes separate appointment fields and returns a boolean.
     */
    public static String postData(String urlStr, List<NameValuePair> nameValuePairs) {
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(urlStr);

        try {

            // converting string to entity
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same request as sendOrder: the caller's pairs are posted unchanged and the reply is written
     * to Log before being returned.
     */
    public static String doPayment(String urlStr, List<NameValuePair> nameValuePairs) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {

            // converting string to entity
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shorthand for the five-argument form with showProgressDialog set to true.
     */
    public static void makeServiceCall(final Context activityContext, final String url,
                                       final HashMap<String, String> paramsHm, final ServiceResponseListener serviceResponseListener) {
        makeServiceCall(activityContext, url, paramsHm, serviceResponseListener, true);
    }

    /**
     * The only asynchronous request in this class. It checks connectivity, runs the POST in an
     * AsyncTask's background step, then hands the reply text, or "" on failure, to
     * serviceResponseListener on the main thread. Call it from the main thread, as AsyncTask
     * requires, because onPreExecute creates a dialog on the calling thread.
     */
    public static void makeServiceCall(final Context activityContext, final String url,
                                       final HashMap<String, String> paramsHm, final ServiceResponseListener serviceResponseListener, final boolean showProgressDialog) {
        // When offline, no request is made and the listener is never called. The cast on the next
        // line requires activityContext to be an Activity, or it throws ClassCastException.
        if (!LibGlobals.haveInternet(activityContext)) {
            Utils.showIosAlert((Activity) activityContext, "Error", "Please check your internet connection and try again later.");
        } else {
            // The anonymous task keeps a reference to activityContext until it finishes.
            // onPostExecute runs whether or not that Activity is still on screen.
            new AsyncTask<Void, Void, String>() {

                // Stays null when no dialog was shown, which is why onPostExecute checks it before
                // dismissing.
                public CustomProgressDialog customProgressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    try {
                        // The surrounding try only prints a failure to build or show the dialog,
                        // so the request still runs without one.
                        if (activityContext != null) {
                            if (showProgressDialog) {
                                customProgressDialog = new CustomProgressDialog(activityContext);
                                customProgressDialog.setMessage("Please wait...");
                                // Not cancelable, so the back key cannot dismiss it; it stays up
                                // until onPostExecute.
                                customProgressDialog.setCancelable(false);
                                customProgressDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    try {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        // A null map sends an empty form body. HashMap has no fixed iteration
                        // order, so the fields may go out in any order.
                        if (paramsHm != null) {
                            Iterator<Map.Entry<String, String>> itr = paramsHm.entrySet().iterator();
                            while (itr.hasNext()) {
                                Map.Entry<String, String> entry = itr.next();
                                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                            }
                        }

                        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

                        // converting string to entity
                        httpPost.setEntity(urlEncodedFormEntity);
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        InputStream in = httpResponse.getEntity().getContent();
                        String response = LibServerMethod.generateString(in);
                        Log.d("Server response", response);
                        // Unlike doMillRegister, this passes the full field list to logWsDetails.
                        LibGlobals.logWsDetails(url,nameValuePairs,response);
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The listener receives "" as the failure signal, the same value an empty
                        // reply would give.
                        return "";
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The dialog is dismissed before the listener runs, so a listener that starts
                    // another call can show its own dialog.
                    if (customProgressDialog != null) {
                        customProgressDialog.dismiss();
                    }
                    LibGlobals.log(this, "s : " + s);
                    // serviceResponseListener must not be null; it is first used here, after the
                    // request has already been sent.
                    serviceResponseListener.onServiceResponse(s);
                }
            }.execute();
        }

    }


    /**
     * Instance wrapper that lets code holding a LibServerMethod reach the static getSourceCode.
     */
    public String methodGetSourceCode(String urlStr) {
        return getSourceCode(urlStr);
    }


    /**
     * Posts to the fixed LibGlobals.INTEGRATION_APPT_LIST URL. salonnumber is sent as zipcode, and
     * the token comes from the uniqueId argument rather than ServerMethod.getUdid().
     */
    public String postLogin(String username, String salonnumber,String uniqueId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.INTEGRATION_APPT_LIST);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", username));
            nameValuePairs.add(new BasicNameValuePair("zipcode", salonnumber));
            nameValuePairs.add(new BasicNameValuePair("token", uniqueId));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;

        } catch (Exception e) {
            return "";
        }

    }

    /**
     * type chooses which credential fields join email, zipcode and type: 1 adds login_email and
     * login_password, 2 adds login_fb, 3 adds login_google and 4 adds login_twitter; any other
     * value adds none. For example, type 3 sends email, zipcode, type=3, login_google and token,
     * and the other credential arguments are dropped.
     */
    public String IrisRegister(String email,String zipcode,int type,String login_email,String login_password,
                             String login_fb,String login_google,String login_twitter) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.INTEGRATION_REGISTRATION);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
            // type goes out as its decimal text, so 2 is sent as "2".
            nameValuePairs.add(new BasicNameValuePair("type", "" + type));
            if(type==1){
                nameValuePairs.add(new BasicNameValuePair("login_email", login_email));
                nameValuePairs.add(new BasicNameValuePair("login_password", login_password));
            }
            else if(type==2){
                nameValuePairs.add(new BasicNameValuePair("login_fb", login_fb));
            }
            else if(type==3){
                nameValuePairs.add(new BasicNameValuePair("login_google", login_google));
            }
            else if (type==4){
                nameValuePairs.add(new BasicNameValuePair("login_twitter", login_twitter));
            }

            // The token is added after the branch, so it is last in the body whatever type was
            // given.
            nameValuePairs.add(new BasicNameValuePair("token", ServerMethod.getUdid()));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;

        } catch (Exception e) {

            return "";
        }

    }
    /**
     * Uses the same type-to-field mapping as IrisRegister, without email and zipcode, and posts to
     * LibGlobals.INTEGRATION_USERLOGIN. For example, type 1 sends type=1, login_email,
     * login_password and token.
     */
    public String IrisLogin(int type, String login_email, String login_password,
                          String login_fb, String login_google, String login_twitter) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.INTEGRATION_USERLOGIN);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("type", "" + type));
            if(type==1){
                nameValuePairs.add(new BasicNameValuePair("login_email", login_email));
                nameValuePairs.add(new BasicNameValuePair("login_password", login_password));
            }
            else if(type==2){
                nameValuePairs.add(new BasicNameValuePair("login_fb", login_fb));
            }
            else if(type==3){
                nameValuePairs.add(new BasicNameValuePair("login_google", login_google));
            }
            else if (type==4){
                nameValuePairs.add(new BasicNameValuePair("login_twitter", login_twitter));
            }
            nameValuePairs.add(new BasicNameValuePair("token", ServerMethod.getUdid()));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;

        } catch (Exception e) {

            return "";
        }

    }

    /**
     * Sends slc_id with the device token from ServerMethod.getUdid() and returns the reply text,
     * or "" on failure.
     */
    public String getSlcAppts(String url, String SlcId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", SlcId));
            nameValuePairs.add(new BasicNameValuePair("token", ServerMethod.getUdid()));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts email and zipcode to the fixed LibGlobals.IRIS_APT URL. No token is added and the
     * reply is not logged.
     */
    public String postIrisLogin(String email, String zcode) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.IRIS_APT);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zcode));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Identifies the caller by the global salon id under the key salonId and the device id under
     * udid, to the fixed LibGlobals.APPT_LIST URL.
     */
    public String getAppointmentsList() {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.APPT_LIST);

        // Logged before the request, so the attempt shows in the log even when it fails.
        Log.d("Trying to send", "Trying to send data");



        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("salonId", "" + LibGlobals.SALON_ID));
            nameValuePairs.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));


            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            return response;

        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Returns true only when the reply parses as a JSON object whose msg text contains "Inserted"
     * or "Updated". A non-JSON reply, a missing msg or a network failure gives false. For example,
     * {"msg":"Record Updated"} gives true and {"msg":"Error"} gives false.
     */
    public boolean addEditAppt(String urlStr, List<NameValuePair> nameValuePairs) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);
        try {
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);

            // generateString's trailing newline does no harm here, because JSONObject skips
            // whitespace around the object.
            JSONObject jsonObject = new JSONObject(response);

            response = jsonObject.getString("msg");

            // contains is case-sensitive, so a lowercase "inserted" in msg counts as failure.
            if (response.contains("Inserted") || response.contains("Updated")) {
                return true;
            }
            return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds its URL from Globals.BASE_URL, the wsappoinments path and LibGlobals.SALON_ID at call
     * time, and posts the appointment fields with action=Edit. It returns the reply's msg text; a
     * non-JSON reply or a missing msg gives "", just as a network failure does.
     */
    public String editAppt(String Id, String name, String email, String phone, String service, String appnt, String info, String status,String providers) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Globals.BASE_URL + "wsappoinments/wsAppoinmentSaveEdit/" + LibGlobals.SALON_ID);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // action=Edit with the userid field marks an edit, while the instance postData sends
            // action=Add for a new entry. appnt goes out as appdate, providers as
            // service_providers and status as status_reservation.
            nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
            nameValuePairs.add(new BasicNameValuePair("userid", Id));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", appnt));
            nameValuePairs.add(new BasicNameValuePair("info", info));
            nameValuePairs.add(new BasicNameValuePair("service_providers", providers));
            nameValuePairs.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));
            nameValuePairs.add(new BasicNameValuePair("status_reservation", status));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("ApptEdit", response);
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getString("msg");

        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Adds a currentDate field to the caller's own list before posting, so the list grows by one
     * on each call, and a list reused for two calls carries two currentDate fields. An
     * unmodifiable list throws inside the try, and the method then returns "".
     */
    public String cancelAppt(String urlStr, List<NameValuePair> nameValuePairs) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlStr);

        try {
            Calendar cal = Calendar.getInstance();
            // "yyyy-MM-dd HH:mm", so 9:05 on 3 March 2024 is sent as "2024-03-03 09:05".
            String currentDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(cal.getTime());
            // The time is the device's local time in its default zone, with no zone marker.
            // Locale.US keeps the digits ASCII whatever the device language.
            nameValuePairs.add(new BasicNameValuePair("currentDate", currentDateTime));

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);
            Log.d("Server response", response);
            return response;
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Adds a new appointment at the fixed LibGlobals.APPT_ADD URL, with action=Add and
     * user_device_type=Android. It returns true only if the raw reply contains "Inserted"; unlike
     * addEditAppt it does not parse JSON, so an "Updated" reply gives false.
     */
    public boolean postData(String name , String email , String phone , String serviceType, String dateval,String remarks,String services) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(LibGlobals.APPT_ADD);
        Log.d("Trying to send", "Trying to send data");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("action","Add"));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", serviceType));
            nameValuePairs.add(new BasicNameValuePair("appdate", dateval));
            nameValuePairs.add(new BasicNameValuePair("info", remarks));
            nameValuePairs.add(new BasicNameValuePair("user_device_type", "Android"));
            nameValuePairs.add(new BasicNameValuePair("service_providers", services));
            // The device id is read from ServerMethod.getUdid() when the call is made.
            nameValuePairs.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(urlEncodedFormEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream in = httpResponse.getEntity().getContent();
            String response = generateString(in);

            Log.d("Server response", response);
            // This is a plain substring search over the whole body, so "Inserted" anywhere in the
            // reply, inside any field, also counts as success.
            if (response.contains("Inserted")) {
                return true;
            }


        } catch (Exception ex) {
            // any failure counts as not inserted
        }
        return false;
    }
}
