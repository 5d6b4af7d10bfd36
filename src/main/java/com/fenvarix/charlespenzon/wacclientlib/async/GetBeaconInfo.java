/*
 * Looks up a beacon on the server by its major and minor values, then shows a modal alert with the
 * special title and image that the server returns. doInBackground does the blocking call through
 * LibServerMethod.getBeaconInfo. onPostExecute parses the reply on the UI thread and calls
 * showAlert only when the JSON "status" is true. showNotification is a separate path that posts a
 * system notification from the same context.
 */
package com.fenvarix.charlespenzon.wacclientlib.async;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.wacclientlib.LibServerMethod;
import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBeaconInfo extends AsyncTask<Void, String, String>
{
    private Context context;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Beacon identifiers, passed unchanged to the server lookup and written to the log.
     */
    String major ;
    String minor;

    public GetBeaconInfo(Context context, String major , String minor)
    {
        this.context = context;
        this.major = major;
        this.minor = minor;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        Log.d("VRV","major        "+major+ "minor                "+minor);
        // Runs off the UI thread, and whatever string the call returns, including null, becomes
        // the argument of onPostExecute.
        return LibServerMethod.getBeaconInfo(LibGlobals.GET_BEACON_INFO,major,minor);
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        LibGlobals.log(this,"result : "+s);
        Log.d("VRV","beacon infooooooooooo    "+s );
        Log.d("VRV","major        ");
        Log.d("VRV","major        "+major+ "minor                "+minor);
        try {
            // If the reply is null or is not a JSON object, an exception is thrown here and caught
            // below, so no alert appears.
            JSONObject jsonObject = new JSONObject(s);
            // "status" must be present and readable as a boolean, or a JSONException is thrown; a
            // false value shows nothing.
            if(jsonObject.getBoolean("status"))
            {
                // Each of the three keys must exist, because getString throws on a missing key, so
                // a partial payload shows no alert.
                String beaconName = jsonObject.getString("beacon_name");
                String title = jsonObject.getString("special_title");
                String image = jsonObject.getString("special_image");

                showAlert(beaconName,title,image);
            }
        }
        catch (JSONException jsonException)
        {
            jsonException.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showAlert(String beaconName, String title ,String imgUrl)
    {
        // The dialog needs a context that can host a window, such as an Activity.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.beacon_alert);
        TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title);
        titleTv.setText(title); //Your popup title
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        // An empty URL skips Picasso, so the image view keeps whatever the layout gives it.
        if(imgUrl.length() >0)
        {
            Picasso.get()
                    .load(imgUrl)
                    .placeholder(R.drawable.loading_icon)
                    .into(image);
        }
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Back presses and outside taps are ignored, so only the OK button closes the alert.
        dialog.setCancelable(false);
        // A failure to show is printed and swallowed, so the task never crashes on it.
        try {
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showNotification(String title,String message)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        int icon = R.drawable.icon;
        mBuilder.setSmallIcon(icon);
            mBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so each call replaces the previous notification posted by this
        // method.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
