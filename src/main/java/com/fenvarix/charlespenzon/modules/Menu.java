/*
 * Shows a services menu in one ListView that switches between two lists. GetCategories fetches the
 * salon's service types and flattens them into category rows, with a header row for each parent.
 * Tapping a real category runs GetServices, which swaps the adapter to that category's services
 * and sets showingServices. The click and Back handlers branch on that flag: a tapped service is
 * returned to the caller, and Back returns to the category list that is still held in memory.
 */
package com.fenvarix.charlespenzon.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.bookonline.Cateogiryadapter;
import com.fenvarix.charlespenzon.bookonline.ServiceAdapter;
import com.fenvarix.charlespenzon.bookonline.ServiceCategory;
import com.fenvarix.charlespenzon.bookonline.Services;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The salon's services menu, titled by Globals.currentMenuId (1..3). It lists the service
 * categories (the same calls as the booking screens), then the services of the tapped category.
 * A tapped service is returned as the String extra "requested_service" with RESULT_OK. Back from
 * the services returns to the categories.
 */
public class Menu extends Activity {

    /**
     * Indexed by menuId minus 1; for example, menuId 2 gives "Bridal Services In Salon", and any
     * value outside 1..3 gives "Services".
     */
    static final String[] MENU_NAMES = {"Hair & Beauty Services", "Bridal Services In Salon",
            "Locational Bridal Services"};

    Context ctx;
    ListView listView;
    /**
     * A flat list in adapter order: a parent's header row, with id "0", followed by its
     * categories, so a click position indexes it directly.
     */
    List<ServiceCategory> categories = new ArrayList<ServiceCategory>();
    List<Services> services = new ArrayList<Services>();
    /**
     * Says which list the adapter holds, so click positions index the right list and Back knows
     * whether to step back or leave.
     */
    boolean showingServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_list);
        ctx = this;
        int menuId = Globals.currentMenuId;
        String title = menuId >= 1 && menuId <= MENU_NAMES.length ? MENU_NAMES[menuId - 1] : "Services";
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title);

        listView = (ListView) findViewById(R.id.menu_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is set in the same step that swaps in the services adapter, so the
                // position indexes services here.
                if (showingServices) {
                    Intent data = new Intent();
                    data.putExtra("requested_service", services.get(position).getService_cdescript());
                    setResult(RESULT_OK, data);
                    finish();
                } else if (!categories.get(position).getCategoryIid().equals("0")) {
                    // parent category rows have id "0" and are headers only
                    new GetServices(categories.get(position).getCategoryIid()).execute();
                }
            }
        });
        // Starts on the category list; nothing is clickable until this load fills it.
        new GetCategories().execute();
    }

    @Override
    public void onBackPressed() {
        // Back from the services redisplays the cached categories without a new request.
        if (showingServices) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }

    void showCategories() {
        showingServices = false;
        // Wraps the existing list in a new adapter; no reload happens.
        listView.setAdapter(new Cateogiryadapter(ctx, categories));
    }

    /** Categories grouped under their parent names, as SelectCateogiries reads them. */
    class GetCategories extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The URL is BASE_URL plus "api/servicetypes/" plus the salon id; for example, salon
            // 12 fetches "…api/servicetypes/12".
            return ServerMethod.getSourceCode(Globals.BASE_URL + "api/servicetypes/" + SpaHome.PARTICULAR_SALON_ID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before parsing, so a repeated load does not duplicate rows.
            categories.clear();
            try {
                JSONObject json = new JSONObject(result);
                // Only status "1" is a success; any other value shows the server's "msg".
                if (json.getString("status").equals("1")) {
                    JSONArray parents = json.getJSONArray("parentcategories");
                    for (int i = 0; i < parents.length(); i++) {
                        JSONObject parent = parents.getJSONObject(i);
                        ServiceCategory header = new ServiceCategory();
                        // The id "0" marks a header; the click handler skips rows with this id.
                        header.setCategoryIid("0");
                        header.setCategoryCclassname(parent.getString("parent_category_name"));
                        categories.add(header);
                        JSONArray inner = parent.getJSONArray("categories");
                        for (int j = 0; j < inner.length(); j++) {
                            JSONObject o = inner.getJSONObject(j);
                            ServiceCategory category = new ServiceCategory();
                            category.setCategoryIid(o.getString("category_iid"));
                            category.setCategoryCclassname(o.getString("category_cclassname"));
                            categories.add(category);
                        }
                    }
                    showCategories();
                } else {
                    Utils.showIosAlertAndGoBack(Menu.this, "", json.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error partway through leaves the rows parsed so far in the list, but the
                // list is not shown.
                Utils.showIosAlertAndGoBack(Menu.this, "", "The menu is not available. Please try again later.");
            }
        }
    }

    /** The services of one category (SelectServices' call). */
    class GetServices extends AsyncTask<Void, String, String> {
        ProgressDialog pd;
        final String categoryId;

        GetServices(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The selected category's id is sent to the services URL.
            return ServerMethod.getServices(Globals.URL_SERVICES, categoryId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every load, so a failed load for one category never shows the previous
            // category's services.
            services.clear();
            try {
                JSONArray array = new JSONObject(result).getJSONArray("services");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Services service = new Services();
                    service.setService_iid(o.getString("service_iid"));
                    service.setService_cdescript(o.getString("service_cdescript"));
                    services.add(service);
                }
            } catch (JSONException e) {
                // Services parsed before the error are kept and shown; only when none parsed does
                // the empty case below apply.
                e.printStackTrace();
            }
            // With no services, the categories stay on screen and showingServices is unchanged.
            if (services.isEmpty()) {
                Utils.showIosAlert(Menu.this, "", "No services found in this category.");
            } else {
                // Set together with the adapter swap, which the click handler relies on.
                showingServices = true;
                listView.setAdapter(new ServiceAdapter(ctx, services));
            }
        }
    }
}
