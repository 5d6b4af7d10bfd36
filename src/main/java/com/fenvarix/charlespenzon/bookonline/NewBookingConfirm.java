/*
 * Lets a client search a server for open appointment slots and book one. onCreate reads the client
 * id and the intent's reschedule and rebook flags, and wires two spinners that set dateStr and
 * timeStr. The Check availability button fills the shared postValues list and runs
 * CheckAvailability, which parses the reply into availableAppts. ApptAdapter pages those openings
 * ten at a time, and each row's Book button joins the openings of one slot into postValues and
 * runs Book. Every request builder clears postValues first, so a request carries only what was
 * added since the last clear.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.Call;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.integration.MillObj;
import com.fenvarix.charlespenzon.wacclientlib.constants.LibGlobals;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBookingConfirm extends Activity {

    /**
     * Is this activity itself; it serves as the Context and is cast to Activity for dialogs and
     * analytics calls.
     */
    Context ctx;
    Spinner showDates, showTimes;
    LinearLayout timeLayout, dateLayout;
    /**
     * dateStr and timeStr hold lowercase keys taken from dates and times by the spinner listeners;
     * fromTimeStr and toTimeStr hold picked times with the colon removed.
     */
    String slcID, fromDateStr, toDateStr, fromTimeStr, toTimeStr,dateStr,timeStr;
    /**
     * Openings from the latest CheckAvailability reply, in server order; ApptAdapter and the Book
     * button index straight into this list.
     */
    List<AvailableApptsObj> availableAppts;
    ListView listView;
    ApptAdapter adapter;
    Button loadmore, checkAvailablity;
    /**
     * Comma-joined lists sent as ServiceNames, ServiceIds and EmployeeIds; serviceIds is sent
     * again in the booking request.
     */
    String servicesStr, serviceIds, employeeIds;
    /**
     * Shared request parameters, filled on the UI thread and read by the tasks' doInBackground.
     */
    List<NameValuePair> postValues;
    boolean isReSchedule;
    /**
     * The earlier appointment from the intent; its getters are called directly in reschedule and
     * rebook mode, so it must be present then.
     */
    MillObj millObj;
    /**
     * dividerCount holds num_services from the last search reply: each bookable slot spans that
     * many consecutive openings.
     */
    int loadedcount, dividerCount;
    Button fromDate, toDate, fromTime, toTime;
    TextView chooseDate;
    boolean isRebook;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static list read in plain booking mode to build the joined lists; when it is null those
     * lists stay empty.
     */
    static List<SelectedServices> selectedApptsList;
    String reschedulesalonid;

    /**
     * Index-aligned with spinnerDateVals; the listener strips spaces and lowercases, so "First"
     * becomes "first" and "weekof" stays "weekof".
     */
    String[] dates = new String[]{"First","weekof"};
    /**
     * Index-aligned with spinnerTimeVals; "Any Time" becomes "anytime" and "Custom" becomes
     * "custom" once spaces are stripped and the text is lowercased.
     */
    String[] times = new String[]{"Any Time","Morning","Afternoon","Evening","Custom"};


    String[] spinnerDateVals = new String[]{"First Available", "Show availability for the week of"};
    String[] spinnerTimeVals = new String[]{"Any Time", "Morning (Before 12PM)", "Afternoon (12PM to 5PM)", "Evening (After 5PM)", "Pick a Time Range"};

    /**
     * Binds the views, reads the intent extras, starts an immediate search in rebook mode and
     * attaches every click and selection listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_confirm);
        ctx = this;
        Header header = (Header)findViewById(R.id.header);
        header.setActivityAndTitle(this,"Book Online");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The stored client id; it is sent as ClientId, plus slc_id or past_ClientId depending on
        // the request.
        slcID = Globals.loadPreferences(ctx, "slc_id");
        isReSchedule = getIntent().getBooleanExtra("is_reschedule", false);
        isRebook = getIntent().getBooleanExtra("is_rebook", false);

        millObj = (MillObj)getIntent().getSerializableExtra("millObj");

        // Any exception here is swallowed, leaving reschedulesalonid null.
        try{
            reschedulesalonid = getIntent().getStringExtra("salonid");
        }catch (Exception e){}

        showDates = (Spinner)findViewById(R.id.date);
        showTimes = (Spinner)findViewById(R.id.time);

        dateLayout = (LinearLayout)findViewById(R.id.date_layout);
        timeLayout = (LinearLayout)findViewById(R.id.time_layout);

        fromDate = (Button)findViewById(R.id.fromDate);
        toDate = (Button)findViewById(R.id.toDate);
        fromTime = (Button)findViewById(R.id.fromTime);
        toTime = (Button)findViewById(R.id.toTime);

        checkAvailablity = (Button)findViewById(R.id.check_availablity);
        loadmore = (Button)findViewById(R.id.loadmore);


        // The button colour depends on which salon id Globals holds.
        if(Globals.SALON_ID == 294){
            checkAvailablity.setBackgroundColor(Color.parseColor("#cb6728"));
        }else{
            checkAvailablity.setBackgroundColor(Color.parseColor("#00bd70"));
        }

        availableAppts = new ArrayList<>();
        postValues = new ArrayList<>();

        listView = (ListView)findViewById(R.id.available_appts_list);
        adapter = new ApptAdapter(ctx);
        listView.setAdapter(adapter);


        // Rebook mode hides the search controls and at once searches the earlier appointment's
        // services and staff for the first available slot at any time. The header's "Choose Date"
        // text brings the controls back and clears the shown results.
        if(isRebook){
            chooseDate = header.getRightTextView();
            chooseDate.setText("Choose Date");
            showDates.setVisibility(View.GONE);
            showTimes.setVisibility(View.GONE);
            checkAvailablity.setVisibility(View.GONE);
            chooseDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDates.setVisibility(View.VISIBLE);
                    showTimes.setVisibility(View.VISIBLE);
                    checkAvailablity.setVisibility(View.VISIBLE);
                    availableAppts.clear();
                    adapter.notifyDataSetChanged();
                }
            });
            // Cleared so that this first search carries only the rebook parameters.
            postValues.clear();
            employeeIds = millObj.getStaff_id();
            serviceIds = millObj.getService_id();
            servicesStr = millObj.getApptService();

            postValues.add(new BasicNameValuePair("Date","first"));
            postValues.add(new BasicNameValuePair("Time", "anytime"));
            postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
            postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
            postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
            postValues.add(new BasicNameValuePair("ClientId", slcID));
            postValues.add(new BasicNameValuePair("salon_id", reschedulesalonid+""));

            new CheckAvailability().execute();
        }

        // Each click waits half a second behind a progress dialog and then raises adapter.num by
        // one, showing ten more rows. With 25 openings: num 1 shows 10, then 20, then num 3 shows
        // 25, and the button hides because 30 >= 25.
        loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once every opening is shown, a click does nothing.
                if(adapter.num*10 < availableAppts.size()){
                    loadmore.setVisibility(View.VISIBLE);
                    final ProgressDialog pd = new ProgressDialog(ctx);
                    pd.setMessage("Loading...");
                    pd.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pd.dismiss();
                            // Checked again inside the delayed runnable, because a search
                            // finishing during the delay resets num and the list.
                            if(adapter.num*10 < availableAppts.size()){

                                adapter.num++;
                            }
                            if(adapter.num*10 >= availableAppts.size()){
                                loadmore.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();

                        }
                    }, 500);

                }

            }
        });


        // Builds the search request from the current spinner choices and picked dates and times,
        // checks that required picks were made, then runs CheckAvailability.
        checkAvailablity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postValues.clear();

                // Relies on the spinner listeners having already set dateStr and timeStr.
                if(dateStr.equals("weekof")) {
                    fromDateStr = fromDate.getText().toString();
                    toDateStr = toDate.getText().toString();

                }
                if(timeStr.equals("custom")) {
                    // "09:30" becomes "0930"; a label without a colon, such as "From", passes
                    // through unchanged, and the check further down relies on that.
                    fromTimeStr = fromTime.getText().toString().replace(":","");
                    toTimeStr = toTime.getText().toString().replace(":","");
                }
                // Reset so that lists from an earlier click do not carry over into this request.
                serviceIds="";
                employeeIds = "";
                servicesStr= "";
                // A reschedule searches with the earlier appointment's services and staff and also
                // sends the past_ fields that identify the appointment being moved.
                if(isReSchedule){
                    employeeIds = millObj.getStaff_id();
                    serviceIds = millObj.getService_id();
                    servicesStr = millObj.getApptService();

                    postValues.add(new BasicNameValuePair("past_ClientId", slcID));
                    postValues.add(new BasicNameValuePair("past_ap_id", millObj.getAp_id()));
                    postValues.add(new BasicNameValuePair("past_apd_id", millObj.getApd_id()));
                    postValues.add(new BasicNameValuePair("past_staff_id", millObj.getStaff_id()));
                    postValues.add(new BasicNameValuePair("salon_id", reschedulesalonid+""));
                }else if(isRebook){
                    // A rebook searches again for the services and staff of the earlier appointment.
                    employeeIds = millObj.getStaff_id();
                    serviceIds = millObj.getService_id();
                    servicesStr = millObj.getApptService();
                    postValues.add(new BasicNameValuePair("salon_id", reschedulesalonid+""));
                }else{
                    // Joins each selected service's id, name and employee id, in list order, into
                    // three comma lists; two services with ids 5 and 8 give ServiceIds "5,8".
                    if(selectedApptsList!=null && !isRebook) {

                        for (int i = 0; i < selectedApptsList.size(); i++) {

                            // The empty check keeps a leading comma off the first item.
                            if (serviceIds.length() == 0) {
                                serviceIds = selectedApptsList.get(i).getServiceId();
                            } else {
                                serviceIds = serviceIds + "," + selectedApptsList.get(i).getServiceId();
                            }

                            if (servicesStr.length() == 0) {
                                servicesStr = selectedApptsList.get(i).getServiceName();
                            } else {
                                servicesStr = servicesStr + "," + selectedApptsList.get(i).getServiceName();
                            }


                            if (employeeIds.length() == 0) {
                                employeeIds = selectedApptsList.get(i).getEmployeeId();
                            } else {
                                employeeIds = employeeIds + "," + selectedApptsList.get(i).getEmployeeId();
                            }


                        }
                    }
                }
                // Date and Time are sent as the lowercase keys, such as "first" or "weekof" and
                // "anytime" or "custom".
                postValues.add(new BasicNameValuePair("Date", dateStr));
                postValues.add(new BasicNameValuePair("Time", timeStr));

                postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
                postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
                postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
                postValues.add(new BasicNameValuePair("ClientId", slcID));
                postValues.add(new BasicNameValuePair("slc_id", slcID));

                // The week-of search sends only the start date; custom time sends both ends as
                // "HHmm".
                if(dateStr.equals("weekof")) {
                    postValues.add(new BasicNameValuePair("FromDate", fromDateStr));
                }
                if(timeStr.equals("custom")) {
                    postValues.add(new BasicNameValuePair("FromTime",fromTimeStr));
                    postValues.add(new BasicNameValuePair("ToTime", toTimeStr));
                }
                // Validation runs after postValues is filled; on failure only a toast is shown,
                // nothing is sent, and the next click rebuilds the list anyway.
                if(dateStr.equals("weekof") && fromDateStr.equals("From")){
                    Toast.makeText(ctx,"Please select From Date",Toast.LENGTH_SHORT).show();
                }else if(timeStr.equals("custom") && (fromTimeStr.equals("From") || toTimeStr.equals("To"))) {
                    Toast.makeText(ctx,"Please select From and To for Time",Toast.LENGTH_SHORT).show();

                }else {
                    mFirebaseAnalytics.setCurrentScreen( (Activity)ctx, "Check Availability", "Check Availability");
                    new CheckAvailability().execute();
                }

            }
        });


        // The time and date buttons open pickers that write the chosen value into the button's own
        // text, which is where the check-availability handler reads it.
        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(fromTime);

            }
        });
        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(toTime);
            }
        });



        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(fromDate);

            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(toDate);
            }
        });



        // Adapters are attached before the listeners, and position 0 is selected so dateStr starts
        // as "first".
        setSpinnerValues(spinnerDateVals, showDates);
        setSpinnerValues(spinnerTimeVals, showTimes);

        showDates.setSelection(0);
        showDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Position 1 gives "weekof" and shows the date-range row; position 0 hides it.
                dateStr = dates[showDates.getSelectedItemPosition()].replace(" ", "").toLowerCase();

                if(dateStr.equals("weekof")) {
                    dateLayout.setVisibility(View.VISIBLE);
                }else{
                    dateLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        showTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 4 gives "custom" and shows the time-range row; the other positions give
                // "anytime", "morning", "afternoon" or "evening" and hide it.
                timeStr = times[showTimes.getSelectedItemPosition()].replace(" ", "").toLowerCase();
                    if(timeStr.equals("custom")) {
                        timeLayout.setVisibility(View.VISIBLE);
                    }else{
                        timeLayout.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Opens a 24-hour time picker preset to the current time and writes the choice to the given
     * button as zero-padded "HH:mm"; 9 h 5 min becomes "09:05".
     */
    void setTime(final Button timeBtns){
        Calendar mcurrentTime = Calendar.getInstance();
        final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);


        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                String hourStr = "" + selectedHour;
                String minuteStr = "" + selectedMinute;
                if (selectedHour < 10) {
                    hourStr = "0" + selectedHour;
                }
                if (selectedMinute < 10) {
                    minuteStr = "0" + selectedMinute;
                }
                timeBtns.setText(hourStr + ":" + minuteStr);

            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }


    /**
     * Opens a date picker preset to today and writes the choice to the given button as
     * "yyyy-MM-dd".
     */
    void setDate(final  Button dateBtns){
        Calendar mcurrentTime = Calendar.getInstance();
        int year = mcurrentTime.get(Calendar.YEAR);
        int month = mcurrentTime.get(Calendar.MONTH);
        int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog mTimePicker;
        mTimePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so 1 is added before padding; month index 0
                // becomes "01".
                String monthStr = "" + (monthOfYear+1);
                String dayStr = "" + dayOfMonth;
                if ((monthOfYear+1) < 10) {
                    monthStr = "0" + (monthOfYear+1);
                }
                if (dayOfMonth < 10) {
                    dayStr = "0" + dayOfMonth;
                }
                dateBtns.setText(   year + "-" + monthStr + "-" + dayStr);

            }
        }, year, month, day);
        mTimePicker.setTitle("Select Date");
        mTimePicker.show();


    }



    /**
     * Fills a spinner with the given labels, using one layout for the closed spinner and another
     * for its drop-down rows.
     */
    void setSpinnerValues(String[] values, Spinner sp){

        ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
        sp.setAdapter(adapter);
    }



    /**
     * Posts postValues to the availability endpoint off the UI thread, then on the UI thread
     * resets the list and paging and fills availableAppts from the reply.
     */
    class CheckAvailability extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.d("VRV", "check!!!!!!!!!!!!!!!!!   "+ postValues.toString());
            String res = ServerMethod.scanAvaibaleAppts(Globals.URL_SCAN_AVAIL_APPTS + "/50", postValues);
            Log.d("VRV", " check availability res!!!!!!!!!!!!!!!!!   " + res);
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("book online scan "+s);
            pd.dismiss();
            // Old results and pages are dropped before parsing, so a failed or error reply leaves
            // the list empty and Load more hidden.
            availableAppts.clear();
            adapter.num = 1;
            adapter.notifyDataSetChanged();
            loadmore.setVisibility(View.GONE);
            try {
                // A reply that is not a JSON object throws JSONException, handled at the bottom
                // with a try-again alert.
                JSONObject jobj = new JSONObject(s);
                String status = jobj.getString("status");
                Log.d("VRV",  "status                   " + status);
                // Statuses "3" and "0" both show the server's msg in a dialog whose positive
                // button starts a call. Any other status is treated as a result and parsed.
                if(status.equals("3")){
                    LibGlobals.generateIosDialog(NewBookingConfirm.this,"",jobj.getString("msg"),"Call","Cancel", new CustomDialogButtonClicksListener() {
                        @Override
                        public void positiveButtonClick() {
                           new Call().call(NewBookingConfirm.this);
                        }

                        @Override
                        public void negativeButtonClick() {

                        }
                    }).show();
                }else if(status.equals("0")){
                    LibGlobals.generateIosDialog(NewBookingConfirm.this,"",jobj.getString("msg"),"Call","Cancel", new CustomDialogButtonClicksListener() {
                        @Override
                        public void positiveButtonClick() {
                            new Call().call(NewBookingConfirm.this);
                        }

                        @Override
                        public void negativeButtonClick() {

                        }
                    }).show();


                }else {

                    // A num_services value of 2 means openings come in pairs, one per service, and
                    // each pair is booked together.
                    dividerCount = jobj.getInt("num_services");
                    JSONArray openings = jobj.getJSONArray("openings");
                    // Each opening's fields are copied as strings; the price is taken from
                    // m_display_price.
                    for (int i = 0; i < openings.length(); i++) {
                        JSONObject obj = openings.getJSONObject(i);
                        AvailableApptsObj objj = new AvailableApptsObj();
                        objj.setCday(obj.getString("cday"));
                        objj.setCmfinishtime(obj.getString("cmfinishtime"));
                        objj.setCmstarttime(obj.getString("cmstarttime"));
                        objj.setDdate(obj.getString("ddate"));
                        objj.setEmployee(obj.getString("employee"));
                        objj.setIappttype(obj.getString("iappttype"));
                        objj.setIempid(obj.getString("iempid"));
                        objj.setIgenderid(obj.getString("igenderid"));
                        objj.setIresourceid(obj.getString("iresourceid"));
                        objj.setIservid(obj.getString("iservid"));
                        objj.setNchoiceno(obj.getString("nchoiceno"));
                        objj.setNfinishlen(obj.getString("nfinishlen"));
                        objj.setNgaplen(obj.getString("ngaplen"));
                        objj.setNprice(obj.getString("m_display_price"));
                        objj.setNstartlen(obj.getString("nstartlen"));
                        objj.setService(obj.getString("service"));
                        availableAppts.add(objj);
                    }
                    // The Load more button appears only when there are more than ten openings,
                    // since the first page holds ten; exactly 10 keeps it hidden.
                    if (availableAppts.size() > 0) {
                        if (availableAppts.size() > 10) {
                            loadmore.setVisibility(View.VISIBLE);
                        } else {
                            loadmore.setVisibility(View.GONE);

                        }

                    }
                    adapter.notifyDataSetChanged();
                    // An empty openings array leaves the list blank and shows a no-appointments
                    // alert.
                    if(availableAppts.size()==0){
                        Utils.showIosAlert((Activity) ctx, "", "No available appointments found. Please check with another date/time");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlert((Activity) ctx, "", "Please try again later");
            }

        }
    }


    /**
     * Posts the booking parameters from postValues to the booking endpoint; a status of 1 counts
     * as success.
     */
    class Book extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            Log.d("VRV", "book url: " + postValues.toString());
            String res = ServerMethod.bookAppt(Globals.URL_BOOK, postValues);
            Log.d("VRV", "book appt response: " + res);

            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();
            Log.d("VRV", "reschedulle     "+s);
            System.out.println("book online: "+s);
            try {
                JSONObject jobj = new JSONObject(s);
                // getInt also accepts a numeric string such as "1"; a status that is not a number
                // throws JSONException.
                int status = jobj.getInt("status");
                if(status==1){
                    mFirebaseAnalytics.setCurrentScreen( (Activity)ctx, "Appointments", "Appointments");

                    // A reschedule hands the raw reply back to the caller under "result" with
                    // RESULT_OK and closes this screen.
                    if(isReSchedule){
                        Intent i = new Intent();
                        i.putExtra("result",s);
                        setResult(RESULT_OK,i);
                        finish();
                    }else {
                        // Finishes the BookOnline activity through its static ctx when that is
                        // set, then shows the confirmation.
                        if(BookOnline.ctx!=null){
                            ((Activity)BookOnline.ctx).finish();
                        }

                        // The raw reply text is searched for AppointmentId; when found, the id is
                        // appended to the message, which defaults to "Your appointment is
                        // booked.".
                        if(s.contains("AppointmentId"))
                            Utils.showIosAlertAndGoBack((Activity) ctx, "", jobj.optString("message", "Your appointment is booked.")+" "+jobj.getString("AppointmentId"), false);
                        else
                            Utils.showIosAlertAndGoBack((Activity) ctx, "", jobj.optString("message", "Your appointment is booked."), false);
                    }

                }else{
                  // Shows the server's message, or a generic retry text when the message key is
                  // missing.
                  try {
                      Utils.showIosAlert((Activity) ctx, "", jobj.getString("message"));
                  }catch (Exception e){
                      Utils.showIosAlert((Activity) ctx, "", "Please try again later");
                  }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.showIosAlert((Activity) ctx, "", "Please try again later");
            }

        }
    }

    /**
     * Turns a 24-hour "HH:mm" time into "hh:mm a"; "14:30" gives "02:30 PM" in an English locale.
     * Input that cannot be parsed is returned unchanged.
     */
    String convetTo12format(String time){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date dateObj = sdf.parse(time);
            return new SimpleDateFormat("hh:mm a").format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * Lists the first num*10 openings; each search resets num to 1, and the Load more handler
     * raises it.
     */
    class ApptAdapter extends BaseAdapter {


        LayoutInflater li;
        /**
         * These view fields are overwritten by every getView call, so they refer to the row being
         * built only during that call.
         */
        TextView dateTime, service, price;
        Button bookBtn;
        int num = 1;
        View line;

        ApptAdapter(Context ctx) {
            li = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            // Returns the smaller of num*10 and the list size; with 25 openings, num 2 gives 20
            // and num 3 gives 25.
            if(num*10 > availableAppts.size()){
                return availableAppts.size();
            }

            return num*10;
        }

        @Override
        public Object getItem(int i) {
            // Both getItem and getItemId return the position itself, not the opening.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View contentView, ViewGroup viewGroup) {

            // A new row is inflated on every call, and each row gets its own click listener bound
            // to its pos.
            View view = li.inflate(R.layout.bookonline_appt_item, null);

            dateTime = (TextView) view.findViewById(R.id.date_time);
            service = (TextView) view.findViewById(R.id.service);
            price = (TextView) view.findViewById(R.id.price);
            bookBtn = (Button)view.findViewById(R.id.bookBtn);
            line = view.findViewById(R.id.line);

            // Only the last row of each group shows the Book button and divider; with dividerCount
            // 3, rows 2, 5 and 8 do. With 1, every row shows the button and no divider.
            if(dividerCount>1 &&  ((pos+1)%dividerCount==0) ){
                bookBtn.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }else if(dividerCount==1){
                bookBtn.setVisibility(View.VISIBLE);

            }


            // cmstarttime is read as "HHmm", so it needs at least four characters: "0930" becomes
            // "09:30" and then "09:30 AM". ddate is reformatted from "yyyy-MM-dd" to "MMM dd,
            // yyyy".
            dateTime.setText(Globals.formatDateStr(availableAppts.get(pos).getDdate(),"yyyy-MM-dd","MMM dd, yyyy") +"\n"+ convetTo12format(availableAppts.get(pos).getCmstarttime().substring(0,2)+":"+availableAppts.get(pos).getCmstarttime().substring(2,4)));
            service.setText(availableAppts.get(pos).getService() + " with " + availableAppts.get(pos).getEmployee());
            // Drops a ".00" suffix, so "45.00" shows as "45".
            price.setText(availableAppts.get(pos).getNprice().replace(".00",""));


            bookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the booking request from every opening in this row's group.
                    postValues.clear();

                    String nstartlen=null, cmstarttime=null, nfinishlen=null, gapLen=null, aptype=null, cmfinishtime=null, ireourceId=null, iemplopyeId=null, igenderId=null, employeeName=null ;
                    // k is the group's first row; with dividerCount 3 and pos 5, rows 3, 4 and 5
                    // are joined, giving e.g. StartLength "a,b,c" in row order.
                    int k = pos-(dividerCount-1);
                    for(int i=k; i<pos+1; i++){
                        System.out.println("book confirm pos: "+i);
                        // The first row seeds each string, and later rows append after a comma.
                        if(nstartlen==null){
                            nstartlen = availableAppts.get(i).getNstartlen();
                            gapLen = availableAppts.get(i).getNgaplen();
                            nfinishlen = availableAppts.get(i).getNfinishlen();
                            aptype = availableAppts.get(i).getIappttype();
                            cmstarttime = availableAppts.get(i).getCmstarttime();
                            cmfinishtime = availableAppts.get(i).getCmfinishtime();
                            ireourceId = availableAppts.get(i).getIresourceid();
                            iemplopyeId = availableAppts.get(i).getIempid();
                            igenderId = availableAppts.get(i).getIgenderid();
                            employeeName = availableAppts.get(i).getEmployee();
                        }else{
                            nstartlen = nstartlen+","+ availableAppts.get(i).getNstartlen();
                            gapLen = gapLen+","+availableAppts.get(i).getNgaplen();
                            nfinishlen = nfinishlen+","+availableAppts.get(i).getNfinishlen();
                            aptype = aptype+","+availableAppts.get(i).getIappttype();
                            cmstarttime = cmstarttime+","+availableAppts.get(i).getCmstarttime();
                            cmfinishtime = cmfinishtime+","+availableAppts.get(i).getCmfinishtime();
                            ireourceId =  ireourceId+","+ availableAppts.get(i).getIresourceid();
                            iemplopyeId = iemplopyeId+","+ availableAppts.get(i).getIempid();
                            igenderId = igenderId+","+availableAppts.get(i).getIgenderid();
                            employeeName = employeeName+","+availableAppts.get(i).getEmployee();
                        }

                    }


                    // A reschedule again sends the past_ fields so the server can tell which
                    // appointment is being moved.
                    if(isReSchedule){
                        postValues.add(new BasicNameValuePair("past_ClientId", slcID));
                        postValues.add(new BasicNameValuePair("past_ap_id", millObj.getAp_id()));
                        postValues.add(new BasicNameValuePair("past_apd_id", millObj.getApd_id()));
                        postValues.add(new BasicNameValuePair("past_staff_id", millObj.getStaff_id()));
                        postValues.add(new BasicNameValuePair("salon_id", reschedulesalonid+""));
                    }


                    // ServiceIds comes from the last search request, while employee ids and times
                    // come from the grouped rows.
                    postValues.add(new BasicNameValuePair("ServiceIds",serviceIds));
                    postValues.add(new BasicNameValuePair("EmployeeIds", iemplopyeId));
                    postValues.add(new BasicNameValuePair("EmployeeNames", employeeName));
                    postValues.add(new BasicNameValuePair("StartLength", nstartlen));
                    postValues.add(new BasicNameValuePair("GapLength", gapLen));
                    postValues.add(new BasicNameValuePair("FinishLength", nfinishlen));
                    postValues.add(new BasicNameValuePair("AppointmentType", aptype));
                    postValues.add(new BasicNameValuePair("CheckInTime", cmstarttime));
                    postValues.add(new BasicNameValuePair("CheckOutTime", cmfinishtime));
                    postValues.add(new BasicNameValuePair("ResourceId", ireourceId));
                    postValues.add(new BasicNameValuePair("Genderid", igenderId));
                    // The date is taken from the clicked row, the last row of the group.
                    postValues.add(new BasicNameValuePair("AppointmentDate", availableAppts.get(pos).getDdate()));
                    postValues.add(new BasicNameValuePair("ClientId", slcID));
                    System.out.println("book confirm: "+postValues.toString());

                    mFirebaseAnalytics.setCurrentScreen( (Activity)ctx, "Book Now", "Book Now");
                    new Book().execute();
                }
            });

            return view;
        }

    }

    /**
     * Asks for a note; a non-empty trimmed note is appended to the current postValues without
     * clearing it, and Book is run. An empty note shows a toast and books nothing.
     */
    private void noteAlert() {

        AlertDialog.Builder alert = new AlertDialog.Builder(NewBookingConfirm.this);

        alert.setTitle("Book Online");
        alert.setMessage("Please enter your note!");

        final EditText input = new EditText(NewBookingConfirm.this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String notes = input.getText().toString().trim();
                if (notes.length() > 0) {
                    postValues.add(new BasicNameValuePair("notes", notes));
                    new Book().execute();
                } else {
                    Toast.makeText(ctx, "Please enter your note", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }


}
