/*
 * Collects up to two service appointments before they are booked. Three picker screens are started
 * for a result, with request code 1 for a category, 2 for a service and 3 for a professional. Each
 * picker returns a name under "catname" and an id under "catid", and an empty id means nothing was
 * chosen. The static categories, services and providers lists and serviceId are the state shared
 * with those pickers. "Add" checks the current picks and appends a SelectedServices entry,
 * resetLayout redraws the chosen rows, and "Next" passes the list to BookConfirm.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.List;

public class BookOnline extends Activity {
    TextView showCategories, showServices, showProviders;
    Spinner showEmployees;
    Button mAddBtn, mNextBtn;
    List<String> categoryData, servicesData, providersData;
    /**
     * Filled by the category picker. The category result is accepted only while this list is
     * non-empty, and each add clears it.
     */
    public static List<ServiceCategory> categories;
    /**
     * Only its size is used here: a service result and the add step both need it non-empty.
     * Because each add clears it, a second press of "Add" without a new service pick is refused.
     */
    public static List<Services> services;
    /**
     * Filled by SelectProviders with the professionals for serviceId.
     */
    public static List<Providers> providers;
    /**
     * Static and null until the category row is first tapped. With null, the add handler skips the
     * category message and goes straight to the service check.
     */
    public static String categoryId;
    /**
     * Copy of the chosen service id; SelectProviders sends it to the server to list professionals.
     */
    public static String serviceId = "";
    /**
     * Spinner choices. Index 0 is stored with employee id "0", and index 1 requires a professional
     * picked through showProviders.
     */
    String[] employees = {"Any Professional", "Specific Professional"};
    String selectedEmployeeName = "";
    String selectedEmployeeId = "";
    TextView selectedApptsCounts;
    /**
     * Holds at most two entries, in the same order as the rows in servicesLayout; the delete
     * buttons depend on that order.
     */
    List<SelectedServices> selectedAppts;
    LinearLayout servicesLayout;
    String service;
    static Context ctx;
    /**
     * Cleared whenever the category picker is opened, so a service chosen under an earlier
     * category cannot be added.
     */
    String service_id = "";
    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookonline);
        ctx = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(BookOnline.this);

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Book Online");

        // New lists replace any static lists left filled by an earlier instance of this screen.
        categories = new ArrayList<>();
        categoryData = new ArrayList<>();
        servicesData = new ArrayList<>();
        services = new ArrayList<>();
        providersData = new ArrayList<>();
        providers = new ArrayList<>();
        selectedAppts = new ArrayList<>();

        showCategories = (TextView) findViewById(R.id.categories);
        showServices = (TextView) findViewById(R.id.services);
        showProviders = (TextView) findViewById(R.id.providers);
        showEmployees = (Spinner) findViewById(R.id.employees);
        mAddBtn = (Button) findViewById(R.id.add);
        mNextBtn = (Button) findViewById(R.id.next);
        mNextBtn.setText("Next");
        selectedApptsCounts = (TextView) findViewById(R.id.selected_appt_text);
        servicesLayout = (LinearLayout) findViewById(R.id.servicesLayout);

        showCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both ids first means "Add" is refused until a new category and service
                // come back.
                service_id = "";
                categoryId = "";
                Intent i = new Intent(getApplicationContext(), SelectCateogiries.class);
                startActivityForResult(i, 1);

            }


        });

        showServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SelectServices.class);
                startActivityForResult(i, 2);
            }
        });

        // Position 1 ("Specific Professional") shows the provider row and clears any earlier
        // professional, so one must be picked again. Position 0 hides the row, and the entry is
        // then stored as "Any Professional" with id "0".
        showEmployees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                Log.d("VRV", "employee choice    " + arg2);
                if (arg2 == 1) {
                    firebaseAnalytics.setCurrentScreen((Activity) ctx, "Schedule_Select_Professional", "Schedule_Select_Professional");
                    showProviders.setVisibility(View.VISIBLE);
                    clearAndAdd(providersData, "Loading...");
                    selectedEmployeeId = "";
                    showProviders.setText("Select Professional");

                } else {
                    firebaseAnalytics.setCurrentScreen((Activity) ctx, "Schedule_Select_Any_Professional", "Schedule_Select_Any_Professional");
                    showProviders.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        showProviders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), SelectProviders.class);
                startActivityForResult(i, 3);
            }
        });

        // BookConfirm receives this same list object.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAppts.size() > 0) {
                    BookConfirm.selectedApptsList = selectedAppts;
                    startActivity(new Intent(BookOnline.this, BookConfirm.class));
                } else {
                    Utils.showIosAlert((Activity) ctx, "", "Please add atleast 1 appointment to book");
                }
            }
        });

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Log.d("VRV", "cat!!!!!!!!!!!   " + showServices.getText().toString());


                // Checks run in order: category, then service, then professional, and only the
                // first failing one shows a message.
                if (categoryId != null && categoryId.equals("")) {
                    Toast.makeText(ctx, "Please add category", Toast.LENGTH_SHORT).show();
                } else if (service_id.equals("")) {
                    Toast.makeText(ctx, "Please select sevice", Toast.LENGTH_SHORT).show();
                } else if (showEmployees.getSelectedItemPosition() == 1 && selectedEmployeeId.equals("")) {
                    Toast.makeText(ctx, "Please select Professional", Toast.LENGTH_SHORT).show();

                } else {
                    // Two entries are already present, which is the most one appointment allows.
                    if (selectedAppts.size() > 1) {
                        Utils.showIosAlert(BookOnline.this,
                                           "",
                                           "You can only book up to 2 services per appointment.");
                    } else {
                        Log.d("VRV", "selectedAppts size     " + selectedAppts.size());
                        // An empty services list means no service result has been accepted since
                        // the last reset, for example right after an add.
                        if (services.size() > 0) {
                            // Services are compared by id; adding the same service twice is
                            // refused and nothing changes.
                            for (int i = 0; i < selectedAppts.size(); i++) {
                                if (service_id.equals(selectedAppts.get(i).getServiceId())) {
                                    Toast.makeText(ctx, "You have already selected this service, Please add another service.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Defaults for position 0: the name "Any Professional" and id "0".
                            String employeeName = employees[0];
                            String employeeId = "0";
                            Log.d("VRV", "showEmployees.getSelectedItemPosition()   " + showEmployees.getSelectedItemPosition());
                            if (showEmployees.getSelectedItemPosition() == 1) {
                                employeeName = selectedEmployeeName;
                                employeeId = selectedEmployeeId;
                            }
                            Log.d("VRV", "employeeName    " + employeeName);
                            Log.d("VRV", "employeeId    " + employeeId);
                            SelectedServices selectedService = new SelectedServices();
                            selectedService.setServiceName(service);
                            selectedService.setServiceId(service_id);
                            selectedService.setEmployeeId(employeeId);
                            selectedService.setEmployeeName(employeeName);
                            selectedAppts.add(selectedService);
                            selectedApptsCounts.setText("Selected Appointments : " + selectedAppts.size());

                            // Hides the pickers and resets them for the next choice. categoryId
                            // and service_id are not cleared here, so the services size check is
                            // what stops a repeat add.
                            services.clear();
                            categories.clear();
                            showCategories.setText("Select Category");
                            showServices.setHint("Select Service");
                            showServices.setVisibility(View.GONE);
                            showEmployees.setVisibility(View.GONE);
                            showProviders.setVisibility(View.GONE);

                            firebaseAnalytics.setCurrentScreen((Activity) ctx, "Schedule_Clicked_AddService", "Schedule_Clicked_AddService");
                            resetLayout();
                        } else {
                            // This branch runs when the ids are set but no service list is loaded.
                            // The message depends on whether the category label is empty.
                            if (showCategories.getText().toString().equals("")) {
                                Toast.makeText(ctx, "Please add category", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ctx, "Please select sevice", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

        });

    }

    /**
     * Rebuilds every row from selectedAppts, then shows or hides the category picker and the add
     * button according to the count.
     */
    void resetLayout() {
        servicesLayout.removeAllViews();
        for (final SelectedServices selectedService : selectedAppts) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.services_layout, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            // Each row reads like "<service> with <professional>", for example "Haircut with Any
            // Professional".
            name.setText(selectedService.getServiceName() + " with " + selectedService.getEmployeeName());
            // the tag holds the row's index in servicesLayout / selectedAppts
            delete.setTag(servicesLayout.getChildCount());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry and its view at the tagged index, then rebuilds so the
                    // remaining rows get fresh tags from 0. For example, deleting row 0 of two
                    // leaves one row tagged 0.
                    int position = (int) v.getTag();
                    selectedAppts.remove(position);
                    servicesLayout.removeViewAt(position);
                    selectedApptsCounts.setText("Selected Appointments : " + selectedAppts.size());
                    resetLayout();
                }
            });
            servicesLayout.addView(view);

            // This sits inside the loop, so it runs once for each entry; with no entries the
            // picker state is not reset here.
            services.clear();
            categories.clear();
            showCategories.setText("Select Category");
            showServices.setHint("Select Service");
            showServices.setVisibility(View.GONE);
            showEmployees.setVisibility(View.GONE);
            showProviders.setVisibility(View.GONE);
        }
        // With one entry the category picker and "Add More" stay for a second service; with two
        // (the most per appointment) both are hidden.
        if (selectedAppts.size() > 1) {
            showCategories.setVisibility(View.GONE);
            mAddBtn.setVisibility(View.GONE);
        } else {
            showCategories.setVisibility(View.VISIBLE);
            mAddBtn.setVisibility(View.VISIBLE);
            mAddBtn.setText(selectedAppts.size() > 0 ? "Add More" : "Add");
        }
    }

    /**
     * Replaces the whole list contents with the single value and returns the same list, for use as
     * a placeholder such as "Loading...".
     */
    List<String> clearAndAdd(List<String> list, String value) {
        list.clear();
        list.add(value);
        return list;
    }


    /**
     * The spinner is enabled only when the list has a first entry that does not contain "loading"
     * in any letter case. For example, ["Loading..."] disables it and ["Haircut"] enables it.
     * Adapter errors are printed and do not stop the screen.
     */
    void refreshServices(List<String> list, Spinner spinner) {
        if (list.size() > 0 && !list.get(0).toLowerCase().contains("loading")) {
            spinner.setEnabled(true);
        } else {
            spinner.setEnabled(false);
        }
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ctx,
                                                                  R.layout.spinner_item,
                                                                  list);


            dataAdapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
            spinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as refreshServices but for an array. With the employees array the first entry never
     * contains "loading", so the spinner is always enabled.
     */
    void refreshEmployees(String[] list, Spinner spinner) {
        if (list.length > 0 && !list[0].toLowerCase().contains("loading")) {
            spinner.setEnabled(true);
        } else {
            spinner.setEnabled(false);
        }
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ctx,
                                                                  R.layout.spinner_item,
                                                                  list);

            dataAdapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
            spinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resultCode is not checked, because every picker returns 2 and the request code tells them
     * apart. If data is null, as when the back key closes a picker, the first getStringExtra call
     * throws inside the try, the exception is swallowed, and no state changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1) {
                // An empty catid comes from the picker's close button and leaves the current
                // selection untouched.
                if (!data.getStringExtra("catid").equals("")) {
                    // A category is accepted only if the picker has filled the shared categories
                    // list.
                    if (categories.size() > 0) {
                        String showcatText = data.getStringExtra("catname");
                        categoryId = data.getStringExtra("catid");
                        showCategories.setText(showcatText);
                        // The old service list belongs to the previous category, so it is emptied
                        // until a new service comes back.
                        services.clear();
                        firebaseAnalytics.setCurrentScreen((Activity) ctx, "Selected Cetegory", "Selected Cetegory");
                        showServices.setText("Select Service");
                        showServices.setVisibility(View.VISIBLE);
                    } else {
                        showServices.setVisibility(View.GONE);
                        showEmployees.setVisibility(View.GONE);
                        showProviders.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 2) {
                if (!data.getStringExtra("catid").equals("")) {
                    if (services.size() > 0) {
                        showEmployees.setVisibility(View.VISIBLE);
                        // Stores the id twice: service_id for the add checks and the static
                        // serviceId for SelectProviders.
                        service_id = data.getStringExtra("catid");
                        serviceId = data.getStringExtra("catid");
                        service = data.getStringExtra("catname");
                        showServices.setText(data.getStringExtra("catname"));
                        firebaseAnalytics.setCurrentScreen((Activity) ctx, "Selected Service", "Selected Service");
                        // Resets the employee spinner's adapter after each service choice.
                        refreshEmployees(employees, showEmployees);
                    } else {
                        showEmployees.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 3) {
                // An empty id comes from the provider picker's close button. Only the label is
                // reset in that case.
                if (data.getStringExtra("catid").equals("")) {
                    showProviders.setText("Select Professional");
                } else {
                    selectedEmployeeName = data.getStringExtra("catname");
                    selectedEmployeeId = data.getStringExtra("catid");
                    showProviders.setText(selectedEmployeeName);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static ctx lets a booking screen close this one; it must not outlive it.
        if (ctx == this) ctx = null;
    }
}
