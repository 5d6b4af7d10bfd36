/*
 * Lets the user pick a professional for the service chosen on BookOnline. GetProviders asks the
 * server for professionals matching BookOnline.serviceId. It refills BookOnline.providers with id,
 * first name, last name and photo URL, then shows them through ProviderAdapter. A tap returns
 * "first last" as the name and the employee id with result code 2. The close button returns empty
 * strings.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProviders extends Activity {
   ListView list1;
   TextView textView1;
   ProgressDialog pd;

   Context ctx;
   TextView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcateogity);
        list1=(ListView)findViewById(R.id.list1);

        close=(TextView)findViewById(R.id.close);
        textView1 = (TextView) findViewById(R.id.textView1);
        // Reuses the category picker layout and only retitles it.
        textView1.setText("Professionals");

        ctx=SelectProviders.this;
        new GetProviders().execute();
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                Intent returnIntent = new Intent();
                // The name is built as first name, a space, then last name, for example "Ann Lee".
                returnIntent.putExtra("catname",
                                      BookOnline.providers.get(position)
                                              .getFirstname() + " " +
                                              BookOnline.providers.get(position)
                                                      .getLastname());
                returnIntent.putExtra("catid",
                                      BookOnline.providers.get(position)
                                              .getEmployee_iid());
                // The result code matches the category picker's; BookOnline uses the request code
                // to tell the pickers apart.
                setResult(2, returnIntent);
                finish();

            }

        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // BookOnline reacts to the empty id by resetting its professional label to "Select
                // Professional".
                Intent returnIntent = new Intent();
                returnIntent.putExtra("catname","");
                returnIntent.putExtra("catid","");
                setResult(2, returnIntent);
                finish();

            }
        });

    }

    class GetProviders extends AsyncTask<Void, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {


            // The service id was stored by BookOnline when the service result arrived.
            return  ServerMethod.getProviders(Globals.URL_PROVIDERS,BookOnline.serviceId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);



            // The list is emptied before parsing. If parsing fails, the list stays empty, not
            // holding the previous service's professionals.
            if(BookOnline.providers != null &&  BookOnline.providers.size() > 0)
            {
                BookOnline.providers.clear();
            }
            // The dialog is dismissed before parsing, so a parse failure leaves no dialog on
            // screen.
            pd.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray serviceProvider = obj.getJSONArray("serviceproviders");

                // Each entry must have employee_iid, firstname, lastname and photo. A missing key
                // throws and ends the loop, keeping only the entries added so far.
                for (int i = 0; i < serviceProvider.length(); i++) {
                    JSONObject jobject = serviceProvider.getJSONObject(i);
                    Providers provider = new Providers();
                    provider.setEmployee_iid(jobject.getString("employee_iid"));
                    provider.setFirstname(jobject.getString("firstname"));

                    provider.setLastname(jobject.getString("lastname"));
                    provider.setUrl(jobject.getString("photo"));
                    BookOnline.providers.add(provider);
                }


                ProviderAdapter adapter = new ProviderAdapter(ctx, BookOnline.providers);
                list1.setAdapter(adapter);

            } catch (JSONException e) {
                // Errors are only printed, with no alert, so the user sees an empty or partial
                // list and can close the screen.
                e.printStackTrace();
            }

        }
    }
}
