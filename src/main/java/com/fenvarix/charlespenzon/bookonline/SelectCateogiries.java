/*
 * Lets the user pick a service category from the salon's list fetched from the server.
 * GetCategories downloads the list and flattens it into BookOnline.categories, putting each parent
 * as a header row with id "0" followed by its own categories. The adapter is built on that same
 * list, so a tapped position indexes straight into it. Both a choice and the close button finish
 * with result code 2; close sends empty strings, which BookOnline treats as no choice.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCateogiries extends Activity {

   ListView list1;
   Context ctx;
   TextView close;
   private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcateogity);
        list1=(ListView)findViewById(R.id.list1);

        close=(TextView)findViewById(R.id.close);
        firebaseAnalytics = FirebaseAnalytics.getInstance(SelectCateogiries.this);

        ctx=SelectCateogiries.this;
        // The download runs while the list is still empty; tapping only becomes possible once
        // onPostExecute has set the adapter.
        new GetCategories().execute();
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                firebaseAnalytics.setCurrentScreen((Activity) ctx, "Schedule_Select_Category", "Schedule_Select_Category");
                // parent category rows have id "0" and are not selectable
                if (!BookOnline.categories.get(position).getCategoryIid().equals("0")) {

                    Intent returnIntent = new Intent();
                    // The name is the category's display text, which BookOnline shows on its
                    // category row.
                    returnIntent.putExtra("catname",
                                          BookOnline.categories.get(position)
                                                  .getCategoryCclassname());
                    returnIntent.putExtra("catid",
                                          BookOnline.categories.get(position)
                                                  .getCategoryIid());
                    // Code 2 is always sent; BookOnline tells the pickers apart by request code,
                    // not by this value.
                    setResult(2, returnIntent);
                    finish();

                }

            }

        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Empty name and id tell BookOnline that nothing was chosen.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("catname","");
                returnIntent.putExtra("catid","");
                setResult(2, returnIntent);
                finish();

            }
        });

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and only the network fetch runs in the
     * background.
     */
    class GetCategories extends AsyncTask<Void, String, String> {
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            // The dialog cannot be cancelled, so the screen stays blocked until a response, or the
            // lack of one, is processed.
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Builds the category endpoint URL for the salon held in SpaHome.PARTICULAR_SALON_ID.
            String url_service = Globals.BASE_URL + "api/servicetypes/"+ SpaHome.PARTICULAR_SALON_ID;
            String jsonStr = ServerMethod.getSourceCode(url_service);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("VRV","categories!!!!!!!!!!!!!!!!!!!!! "+ result);
            try {
                // Errors from dismissing the dialog are only printed, and parsing still goes on.
                pd.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                JSONObject jobj1 = new JSONObject(result);
                String status = jobj1.getString("status");
                // Status "1" is success. Any other status shows the server's "msg" text and
                // returns to the previous screen.
                if (status.equals("1")) {
                    JSONArray parentcategories = jobj1
                            .getJSONArray("parentcategories");
                    // The shared list is cleared only on success, just before it is rebuilt.
                    BookOnline.categories.clear();
                    // Flattening example: a parent "Hair" with categories x and y yields the rows
                    // [Hair (id "0"), x, y].
                    for (int i = 0; i < parentcategories.length(); i++) {

                        JSONObject o = parentcategories.getJSONObject(i);
                        String parentcat = o.getString("parent_category_name");

                        ServiceCategory category = new ServiceCategory();
                        category.setCategoryIid("0");
                        category.setCategoryCclassname(parentcat);
                        BookOnline.categories.add(category);

                        JSONArray catInnerArray=o.getJSONArray("categories");
                        for(int j=0;j<catInnerArray.length();j++){

                            JSONObject jsonObject =catInnerArray.getJSONObject(j);
                             String categoryid=jsonObject.getString("category_iid");
                             String categoryclassname=jsonObject.getString("category_cclassname");
                            ServiceCategory categoryNew = new ServiceCategory();
                            categoryNew.setCategoryIid(categoryid);
                            categoryNew.setCategoryCclassname(categoryclassname);
                            BookOnline.categories.add(categoryNew);

                        }

                    }

                    Cateogiryadapter adapter = new Cateogiryadapter(ctx,
                                                                    BookOnline.categories);
                    list1.setAdapter(adapter);

                } else {
                    Utils.showIosAlertAndGoBack(SelectCateogiries.this,
                                                "",
                                                jobj1.getString("msg"));

                }

            } catch (JSONException e) {
                // Malformed or incomplete JSON shows a generic alert and returns to the previous
                // screen.
                e.printStackTrace();
                Utils.showIosAlertAndGoBack(SelectCateogiries.this, "", "Please try again later");
            }

        }
    }
}
