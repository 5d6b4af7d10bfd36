/*
 * Shows one image, given as a URL in the "image" intent extra, in a zoomable TouchImageView that
 * fills the screen. onCreate builds the view, starts the download and then sets the view as
 * content. downloadPicture fetches the bytes on a new thread while a progress dialog is up, then
 * posts the decoded bitmap, with a maximum zoom of 4, back to the UI thread. Any IOException,
 * including the one downloadBitmap raises for a non-200 status, is reported with a long toast
 * instead.
 */
package com.fenvarix.charlespenzon.cache;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TouchImageViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView imageView = new TouchImageView(this);
        // The download runs on its own thread, so setContentView below runs at once and the bitmap
        // is set later through runOnUiThread.
        downloadPicture(imageView, getIntent().getStringExtra("image"));
        setContentView(imageView);
    }

    public void downloadPicture(final TouchImageView image, final String url) {
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading", "Please wait..");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bm = downloadBitmap(url);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            image.setMaxZoom(4f);

                            image.setImageBitmap(bm);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(TouchImageViewActivity.this, "Unable to load the image.", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    dialog.dismiss();
                }

            }
        }).start();
    }

    private Bitmap downloadBitmap(String url) throws IOException {
        HttpGet httpRequest = new HttpGet(url);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(httpRequest);
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // Only status 200 is decoded; a 404, for example, becomes an IOException carrying the code
        // and reason phrase, which downloadPicture turns into the toast. The connection manager is
        // shut down on both paths once the response has been handled.
        if (statusCode == 200) {
            byte[] data = EntityUtils.toByteArray(response.getEntity());
            httpclient.getConnectionManager().shutdown();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } else {
            httpclient.getConnectionManager().shutdown();
            throw new IOException("Download failed, HTTP response code "
                    + statusCode + " - " + statusLine.getReasonPhrase());
        }
    }
}
