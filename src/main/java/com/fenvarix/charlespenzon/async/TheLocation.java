package com.fenvarix.charlespenzon.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.ServiceResponseListener;

/**
 * Downloads the salon's location list (GET Globals.URL_LOCATIONS) and hands the body to the
 * listener, which parses it as pojos/LocationsNew. An empty body (no connection or server error)
 * shows an alert and does not call the listener.
 */
public class TheLocation extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private ServiceResponseListener listener;
    private ProgressDialog pd;

    public TheLocation(Context ctx, ServiceResponseListener listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(ctx);
        pd.setMessage("Loading..");
        pd.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ServerMethod.getSourceCode(Globals.URL_LOCATIONS);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        if (result == null || result.trim().length() == 0) {
            if (ctx instanceof Activity)
                Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
            else
                Globals.toast(ctx, "Cannot connect to the server. Please try again later.");
            return;
        }
        listener.onServiceResponse(result);
    }
}
