/*
 * Adds a gift voucher code to the list saved on the device, but only after the server confirms it.
 * The code can be typed, or filled in from ScannerActivity, which starts only after camera and
 * storage permissions are granted and returns the scanned value as "code". Submitting runs
 * AddGiftcardVocuher, which posts the code in the background and reads status and valid from the
 * JSON reply. Only when both pass does it hand the code to GiftcardGlobals.addGiftcard, whose
 * return value chooses a duplicate or a success message before the screen closes on OK.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvarix.charlespenzon.DynamicPermissionsActivity;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ScannerActivity;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.footer.Footer;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcardAdd extends DynamicPermissionsActivity {

    EditText card;
    LinearLayout submit;
    ImageView scan;

    /**
     * Request code passed to startActivityForResult when the scanner is launched.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;

    Footer footer;

    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.addagiftcard);

        Header header = (Header) findViewById(R.id.header);

        header.setActivityAndTitle(this, "ADD GIFTCARD");
        scan = (ImageView) findViewById(R.id.scan);
        card = (EditText) findViewById(R.id.code);
        submit = (LinearLayout) findViewById(R.id.addlayout);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String voucher = card.getText().toString();

                // Codes shorter than five characters are rejected locally with no network call;
                // for example "1234" is refused and "12345" is sent.
                if (voucher.length() < 5) {
                    Utils.showIosAlert(GiftcardAdd.this, "Error", "Please enter a valid giftcertificate number");
                    return;
                }
                AddGiftcardVocuher task = new AddGiftcardVocuher();
                task.execute(voucher);
            }
        });
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // addRequiredPermissions fills the set of permissions to ask for.
                // onRequestedPermissionsGranted runs only after they are granted, so the scanner
                // never starts without them.
                requestDynamicPermissions(new DynamicPermissionsActivity.DynamicPermissionsListener() {
                    @Override
                    public void addRequiredPermissions(LinkedHashSet<String> permissions) {

                        permissions.add(Manifest.permission.CAMERA);
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    @Override
                    public void onRequestedPermissionsGranted() {
                        Intent i = new Intent(GiftcardAdd.this,ScannerActivity.class);
                        GiftcardAdd.this.startActivityForResult(i, ZBAR_SCANNER_REQUEST);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return copies the scanned "code" extra into the field. A cancelled scan
        // leaves the typed text as it was.
        if(resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String barcode = bundle.getString("code");
            card.setText(barcode);
        }
    }

    /**
     * voucher is set in doInBackground and read in onPostExecute. So the code the server checked
     * is the one saved locally, even if the text field changed meanwhile.
     */
    private class AddGiftcardVocuher extends AsyncTask<String, Integer, String> {
        String responseStr = null;
        ProgressDialog pd;
        String voucher;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is closed first, so every branch below, including the error ones, leaves
            // the screen usable.
            pd.cancel();

            // Null means the request threw in doInBackground, so a connection error is shown
            // instead of parsing.
            if (result == null) {
                Utils.showIosAlert(GiftcardAdd.this, "Error", "Error connecting to the server. Please try again later.");
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                // The reply must carry a boolean "status". When it is false, the server's "msg"
                // text is shown.
                boolean status = json.getBoolean("status");
                if (!status) {
                    Utils.showIosAlert(GiftcardAdd.this, "Error", json.getString("msg"));
                } else {
                    // valid is read only when status is true. A value of 0 means the server
                    // rejected the code; any other integer accepts it.
                    int valid = json.getInt("valid");
                    if (valid == 0) {
                        Utils.showIosAlert(GiftcardAdd.this, "Error", "Invalid voucher");
                    } else {
                        String msg = "";
                        // addGiftcard returns 0 when the code is already saved and 1 after
                        // appending it. A duplicate still gets a confirmation dialog, but the code
                        // is never stored twice.
                        int r = GiftcardGlobals.addGiftcard(GiftcardAdd.this, voucher);
                        if (r == 0) {
                            msg = "This giftcard has already been added.";
                        } else {
                            msg = "Congratulations. The card has been added to your gift cards.";
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(GiftcardAdd.this);

                        builder.setTitle(Globals.SALON_NAME);
                        builder.setMessage(msg);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The screen closes only when the user taps OK, so the result is
                                // seen before returning to the previous screen.
                                GiftcardAdd.this.finish();
                            }
                        });
                        builder.show();
                    }
                }
            } catch (JSONException e) {

                // JSON errors, such as a missing "valid" key or a reply that is not JSON, end in
                // the generic alert below.
                e.printStackTrace();

                Utils.showIosAlert(GiftcardAdd.this, "Error", "Error occured. Please try again later.");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GiftcardAdd.this);
            pd.setMessage("Validating..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            voucher = arg[0];
            // Runs on the AsyncTask worker thread. execute blocks until the response arrives, and
            // the whole body is then read into a string.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Globals.URL_CHECK_GIFTCARD);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("voucher_code", voucher));
                nameValuePairs.add(new BasicNameValuePair("customer_email", "customer@mail.example"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity respEntity = response.getEntity();
                responseStr = EntityUtils.toString(respEntity);

            } catch (Exception err) {

                err.printStackTrace();
                // Any failure, whether in encoding, the network or reading the body, yields null
                // for onPostExecute to report.
                responseStr = null;
            }
            return responseStr;
        }

    }
}
