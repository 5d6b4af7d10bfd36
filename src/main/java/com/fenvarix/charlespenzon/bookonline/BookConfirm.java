/*
 * Searches for open appointment slots for a set of services and staff, then books the slot the
 * user picks. onCreate wires the views. The Check Availability button fills the shared postValues
 * list, using either the selected services in the static selectedApptsList or the staff and
 * services in millObj when rescheduling or rebooking, and then runs CheckAvailability. That task
 * turns the server's openings into availableAppts. ApptAdapter shows that list ten rows per page
 * and puts a book button at the end of each group of dividerCount rows; tapping the button
 * rebuilds postValues from the group and runs Book. In rebook mode a first-available search is
 * posted as soon as the screen is created.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the search controls, the results list and the request state shared by the
 * listeners, the two AsyncTasks and the adapter.
 */
public class BookConfirm extends Activity {
	Button fromDate, toDate, fromTime, toTime, checkAvailablity, loadmore;
	Spinner showDates, showTimes;
	LinearLayout dateLayout, timeLayout;
	String[] dates = { "First", "weekof" };
	/**
	 * Kept in the same order as spinnerTimeVals, so a spinner position maps to a token by removing
	 * spaces and lowercasing: "Any Time" becomes "anytime" and "Custom" becomes "custom".
	 */
	String[] times = { "Any Time", "Morning", "Afternoon", "Evening", "Custom" };
	/**
	 * slcID is the client id read from preferences; dateStr and timeStr are the tokens posted as
	 * Date and Time, and the from/to strings hold the range values that go with "weekof" and
	 * "custom".
	 */
	String slcID, dateStr, timeStr, fromDateStr, toDateStr, fromTimeStr,
			toTimeStr;
	/**
	 * Holds one entry per service opening from the last scan, so consecutive groups of
	 * dividerCount entries make up one bookable opening; it is cleared whenever a new scan result
	 * arrives.
	 */
	List<AvailableApptsObj> availableAppts;
	ListView listView;
	ApptAdapter adapter;
	Context ctx;

	/**
	 * Static, so it is filled outside this activity and outlives it; when it is null in the normal
	 * booking path, the service, name and employee strings stay empty.
	 */
	static List<SelectedServices> selectedApptsList;
	/**
	 * dividerCount is num_services from the last successful scan, and ApptAdapter uses it both to
	 * place book buttons and to find the first row of a group.
	 */
	int dividerCount, loadedcount;
	TextView title, seectdate, chooseDate;
	GregorianCalendar month;// calendar instance.

	BokkingCalender cadapter;// adapter instance
	/**
	 * Static day string taken from BokkingCalender.dayString when a grid cell is tapped; it is
	 * posted as FromDate and is reset to null at the end of onCreate.
	 */
	public static String selectedGridDate;
	/**
	 * Request parameters shared by every request this screen sends; each builder clears the list
	 * before refilling it, and CheckAvailability and Book read it on a background thread.
	 */
	List<NameValuePair> postValues;

	/**
	 * reschedulesalonid starts from the "salonid" extra and is replaced by millObj.salonId in
	 * rebook and reschedule mode; it is posted as salon_id in those modes.
	 */
	String servicesStr, serviceIds, employeeIds, reschedulesalonid;
	boolean isReSchedule, isRebook;
	MillObj millObj;
	/**
	 * Labels shown in the date spinner; onCreate fixes the selection at index 1 and makes the
	 * spinner unclickable.
	 */
	String[] spinnerDateVals = { "First Available",
			"Show availability for the week of" };
	/**
	 * Labels shown in the time spinner; their positions match the times array, which supplies the
	 * posted token.
	 */
	String[] spinnerTimeVals = { "Any Time", "Morning (Before 12PM)",
			"Afternoon (12PM to 5PM)", "Evening (After 5PM)",
			"Pick a Time Range" };
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_confirm);
		ctx = this;
		Header header = (Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "Book Online");
		slcID = Globals.loadPreferences(ctx, "slc_id");
		// millObj is dereferenced whenever isRebook or isReSchedule is true, so callers setting
		// either flag must also pass the "millObj" extra.
		isReSchedule = getIntent().getBooleanExtra("is_reschedule", false);
		isRebook = getIntent().getBooleanExtra("is_rebook", false);
		millObj = (MillObj) getIntent().getSerializableExtra("millObj");
		firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		try{
			reschedulesalonid = getIntent().getStringExtra("salonid");
		}catch(Exception e){}
		showDates = (Spinner) findViewById(R.id.date);
		showTimes = (Spinner) findViewById(R.id.time);
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
		fromDate = (Button) findViewById(R.id.fromDate);
		toDate = (Button) findViewById(R.id.toDate);
		fromTime = (Button) findViewById(R.id.fromTime);
		toTime = (Button) findViewById(R.id.toTime);
		checkAvailablity = (Button) findViewById(R.id.check_availablity);
		loadmore = (Button) findViewById(R.id.loadmore);
		availableAppts = new ArrayList<AvailableApptsObj>();
		postValues = new ArrayList<NameValuePair>();
		listView = (ListView) findViewById(R.id.available_appts_list);
		

		// The adapter reads availableAppts and dividerCount directly from this activity, so it is
		// created before any scan can complete.
		adapter = new ApptAdapter(ctx);
		listView.setAdapter(adapter);
		
		// when rebooking a past appointment, the millObj carries its staff
		// and services; they are posted right away to scan for the first
		// available opening

		if (isRebook) {
			// In rebook mode the search controls are hidden and the header's right text becomes a
			// Choose Date link; tapping it shows the controls again and empties the result list so
			// the user can run a date-based search.
			chooseDate = header.getRightTextView();
			chooseDate.setText("Choose Date");
			showDates.setVisibility(View.GONE);
			showTimes.setVisibility(View.GONE);
			checkAvailablity.setVisibility(View.GONE);
			chooseDate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					firebaseAnalytics.setCurrentScreen(
							(Activity) ctx, "Schedule_Select_Date",
							"Schedule_Select_Date");
					showDates.setVisibility(View.VISIBLE);
					showTimes.setVisibility(View.VISIBLE);
					checkAvailablity.setVisibility(View.VISIBLE);
					availableAppts.clear();
					adapter.notifyDataSetChanged();
				}
			});
			// Cleared first because postValues is shared and may still hold parameters from
			// another request.
			postValues.clear();
			employeeIds = millObj.getStaff_id();
			serviceIds = millObj.getService_id();
			servicesStr = millObj.getApptService();
			reschedulesalonid = millObj.salonId;
			

			Log.d("VRV", "employeeIds     " + employeeIds);
			Log.d("VRV", "serviceIds     " + serviceIds);
			Log.d("VRV", "servicesStr     " + servicesStr);

			// The fixed tokens "first" and "anytime" ask for the first available opening at any
			// hour, so no FromDate, FromTime or ToTime is sent.
			postValues.add(new BasicNameValuePair("Date", "first"));
			postValues.add(new BasicNameValuePair("Time", "anytime"));
			postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
			postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
			postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
			postValues.add(new BasicNameValuePair("ClientId", slcID));
			postValues.add(new BasicNameValuePair("salon_id", ""
					+ reschedulesalonid));
			
			firebaseAnalytics.setCurrentScreen(
					(Activity) ctx, "Check Availability",
					 "Check Availability");
			// Started before the listeners below are registered; its onPostExecute runs later on
			// the UI thread, after onCreate has finished wiring them.
			new CheckAvailability().execute();
		} else {

			if (isReSchedule) {
				// Reschedule mode only records the salon id here; the search waits for the Check
				// Availability button, which adds the past_ fields.
				reschedulesalonid = millObj.salonId;
			}
		}

		// adapter.num counts visible pages of ten rows. With 23 results, num 1 shows 10 rows; the
		// first tap sets num 2 (20 rows, button stays visible); the second sets num 3, and because
		// 30 >= 23 the button hides and getCount returns 23.
		loadmore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				
				if (adapter.num * 10 < availableAppts.size()) {

					loadmore.setVisibility(View.VISIBLE);

					final ProgressDialog pd = new ProgressDialog(ctx);
					pd.setMessage("Loading...");
					pd.show();

					Handler handler = new Handler();
					// The page is advanced after a 500 ms delay behind a progress dialog.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							// The bound is checked again inside the delayed runnable because a new
							// scan can replace availableAppts and reset num during the delay.
							if (adapter.num * 10 < availableAppts.size()) {
								adapter.num = adapter.num + 1;
							}
							if (adapter.num * 10 >= availableAppts.size()) {
								loadmore.setVisibility(View.GONE);
							} else {
								loadmore.setVisibility(View.VISIBLE);
							}
							Log.d("VRV", "adapter.num           "
									+ (adapter.num * 10) + "                 "
									+ availableAppts.size());
							adapter.notifyDataSetChanged();
						}
					}, 500);

				}
			}
		});

		// Builds the scan request from the current controls and mode, validates the date and time
		// range, and only then starts CheckAvailability.
		checkAvailablity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				postValues.clear();
				firebaseAnalytics.setCurrentScreen((Activity) ctx,
						"Schedule_Clicked_CheckAvailability",
						"Schedule_Clicked_CheckAvailability");

				if (dateStr.equals("weekof")) {
					// For a week search the start day is the day tapped in the calendar dialog,
					// not the From button's text.
					fromDateStr = selectedGridDate;
					toDateStr = toDate.getText().toString();
				}
				if (timeStr.equals("custom")) {
					// Colons are stripped from the picker text, so "09:30" is posted as "0930"; an
					// unset button keeps its label "From" or "To", which the validation below
					// rejects.
					fromTimeStr = fromTime.getText().toString().replace(":", "");
					toTimeStr = toTime.getText().toString().replace(":", "");
				}

				// initialize all strings before we start scanning for
				// availability
				serviceIds = "";
				employeeIds = "";
				servicesStr = "";

				Log.d("VRV", "isReSchedule               " + isReSchedule);
				Log.d("VRV", "isRebook                    " + isRebook);
				// when rescheduling a past appointment, its staff and
				// service are taken from the millObj
				if (isReSchedule) {
					employeeIds = millObj.getStaff_id();
					serviceIds = millObj.getService_id();
					servicesStr = millObj.getApptService();

					// The past_ fields identify the appointment being replaced, alongside the
					// salon it belongs to.
					postValues.add(new BasicNameValuePair("past_ClientId",
							slcID));
					postValues.add(new BasicNameValuePair("past_ap_id", millObj
							.getAp_id()));
					postValues.add(new BasicNameValuePair("past_apd_id",
							millObj.getApd_id()));
					postValues.add(new BasicNameValuePair("past_staff_id",
							millObj.getStaff_id()));
					postValues.add(new BasicNameValuePair("salon_id", ""
							+ reschedulesalonid));
				} else if (isRebook) {
					// Rebook reuses millObj's staff and services like reschedule, but sends only
					// the salon id and no past_ fields.
					employeeIds = millObj.getStaff_id();
					serviceIds = millObj.getService_id();
					servicesStr = millObj.getApptService();
					postValues.add(new BasicNameValuePair("salon_id", ""
							+ reschedulesalonid));
				} else if (selectedApptsList != null && !isRebook) {
					
					// join the selected services and staff as comma separated
					// strings
					for (int i = 0; i < selectedApptsList.size(); i++) {
						// Each selection appends to all three strings in the same loop, so the nth
						// comma-separated value of each refers to the same selection; for example,
						// two selections with service ids 12 and 15 give serviceIds "12,15".
						if (serviceIds.length() == 0) {
							serviceIds = selectedApptsList.get(i)
									.getServiceId();
						} else {
							serviceIds = serviceIds
									+ ","
									+ selectedApptsList.get(i).getServiceId();
						}

						if (servicesStr.length() == 0) {
							servicesStr = selectedApptsList.get(i)
									.getServiceName();
						} else {
							servicesStr = servicesStr
									+ ","
									+ selectedApptsList.get(i)
											.getServiceName();
						}
						if (employeeIds.length() == 0) {
							employeeIds = selectedApptsList.get(i)
									.getEmployeeId();
						} else {
							employeeIds = employeeIds
									+ ","
									+ selectedApptsList.get(i).getEmployeeId();
						}
					}
				}
				// Parameters common to every mode; the same client id is posted under both
				// ClientId and slc_id.
				postValues.add(new BasicNameValuePair("Date", dateStr));
				postValues.add(new BasicNameValuePair("Time", timeStr));
				postValues.add(new BasicNameValuePair("ServiceNames",
						servicesStr));
				postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
				postValues.add(new BasicNameValuePair("EmployeeIds",
						employeeIds));
				postValues.add(new BasicNameValuePair("ClientId", slcID));
				postValues.add(new BasicNameValuePair("slc_id", slcID));

				// Only the start day is sent for a week search; toDateStr is read above but never
				// added to the request.
				if (dateStr.equals("weekof")) {
					postValues.add(new BasicNameValuePair("FromDate",
							fromDateStr));
					Log.d("VRV", "fromDateStr       " + fromDateStr);
				}
				if (timeStr.equals("custom")) {
					postValues.add(new BasicNameValuePair("FromTime",
							fromTimeStr));
					postValues.add(new BasicNameValuePair("ToTime", toTimeStr));
				}
				LibGlobals.log(this, "dateStr : " + dateStr);
				LibGlobals.log(this, "fromDateStr : " + fromDateStr);
				
				// Validation runs after postValues is filled; on failure the request is not sent,
				// and the next click clears the list anyway. fromDateStr is null when no calendar
				// day was tapped.
				if (dateStr.equals("weekof")
						&& (fromDateStr == null || fromDateStr
								.equals("Choose Date"))) {
					Utils.showIosAlert(BookConfirm.this, "",
							"Please select From Date");
				} else if (timeStr.equals("custom")
						&& (fromTimeStr.equals("From") || toTimeStr
								.equals("To"))) {
					Utils.showIosAlert(BookConfirm.this, "",
							"Please select From and To for Time");
				} else {
					new CheckAvailability().execute();
				}
			}
		});

		// Both time buttons share setTime, which writes the picked time into whichever button was
		// tapped.
		fromTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTime(fromTime);
			}
		});
		toTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTime(toTime);
			}
		});
		// The From date uses a custom month grid dialog rather than the platform date picker; the
		// calendar opens on the current month each time, while selectedGridDate keeps any earlier
		// pick.
		fromDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(BookConfirm.this,
						R.style.ThemeDialogCustom);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.optionaldialog1);
				month = (GregorianCalendar) GregorianCalendar.getInstance();
				cadapter = new BokkingCalender(BookConfirm.this, month);
				GridView gridview = (GridView) dialog
						.findViewById(R.id.gridview);
				gridview.setAdapter(cadapter);
				seectdate = (TextView) dialog.findViewById(R.id.seectdate);
				// The confirm text closes the dialog and copies the picked day onto the From
				// button for display; the posted value stays selectedGridDate.
				seectdate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// No day tapped yet: the From button keeps its text.
						if (selectedGridDate == null) {
							return;
						}
						try {
							Date parseDate = new SimpleDateFormat("yyyy-mm-dd")
									.parse(selectedGridDate);
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"mm/dd/yyyy");
							String dateStr = dateFormat.format(parseDate);
							fromDate.setText("" + dateStr);
						} catch (ParseException e) {
							// A day string that fails to parse leaves this fixed text on the
							// button.
							fromDate.setText("0000000");
						}

					}
				});

				title = (TextView) dialog.findViewById(R.id.ctitle);
				title.setText(android.text.format.DateFormat.format(
						"MMMM yyyy", month));

				RelativeLayout previous = (RelativeLayout) dialog
						.findViewById(R.id.previous);
				RelativeLayout next = (RelativeLayout) dialog
						.findViewById(R.id.next);
				// Both arrows move month first and then call refreshCalendar, so the grid and the
				// title follow the new month.
				previous.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setPreviousMonth();
						refreshCalendar();
					}
				});

				next.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setNextMonth();
						refreshCalendar();

					}
				});
				// A tap stores the cell's day string in selectedGridDate, which is what Check
				// Availability posts as FromDate.
				gridview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View v,
							int position, long id) {
						((BokkingCalender) parent.getAdapter()).setSelected(v);
						selectedGridDate = BokkingCalender.dayString
								.get(position);

						SimpleDateFormat inputSdf = new SimpleDateFormat(
								"yyyy-mm-dd");
						Date date = null;
						try {
							date = inputSdf.parse(selectedGridDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						SimpleDateFormat outputSdf = new SimpleDateFormat(
								"mm/dd/yyyy");

						String mydate = outputSdf.format(date);

						Log.d("VRV", "date!!!!!!!!!!!!!!!!    "
								+ selectedGridDate);
						((BokkingCalender) parent.getAdapter()).setSelected(v);
					}

				});
				dialog.show();
			}
		});
		// The To date uses the platform picker through setDate, which also checks the order of the
		// From and To dates.
		toDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setDate(toDate);
			}
		});

		setSpinnerValues(spinnerDateVals, showDates);
		setSpinnerValues(spinnerTimeVals, showTimes);
		// The date spinner is fixed on "Show availability for the week of"; dateStr is assigned
		// only here, since the dateStr set in the From dialog is a local variable.
		showDates.setSelection(1);
		dateStr = "weekof";
		showDates.setClickable(false);
		dateLayout.setVisibility(View.VISIBLE);

		// This listener is the only code that sets timeStr, and it shows the custom From/To time
		// buttons only for the "custom" token.
		showTimes.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				firebaseAnalytics.setCurrentScreen((Activity) ctx,
						"Schedule_Clicked_Anytime", "Schedule_Clicked_Anytime");
				timeStr = times[showTimes.getSelectedItemPosition()].replace(
						" ", "").toLowerCase();
				if (timeStr.equals("custom")) {
					firebaseAnalytics.setCurrentScreen((Activity) ctx,
							"Schedule_Select_Time", "Schedule_Select_Time");
					timeLayout.setVisibility(View.VISIBLE);
				} else {
					timeLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Reset because the field is static and would otherwise carry a day picked on an earlier
		// visit to this screen.
		BookConfirm.selectedGridDate = null;

	}

	/**
	 * Steps month back by one, wrapping from January to December of the previous year. The day is
	 * set to 1 so a month change cannot overflow: for example, going back from the 31st to a
	 * 30-day month would otherwise roll forward into the next month.
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) - 1, 1);
		}

	}

	/**
	 * Steps month forward by one, wrapping from December to January of the next year, with the day
	 * set to 1 for the same overflow reason as setPreviousMonth.
	 */
	protected void setNextMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR),
					month.get(GregorianCalendar.MONTH) + 1, 1);
		}

	}

	protected void showToast(String string) {
		Toast.makeText(BookConfirm.this, string, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Must run after each change to month so that the grid days and the "MMMM yyyy" title match
	 * the new month.
	 */
	public void refreshCalendar() {
		cadapter.refreshDays();
		cadapter.notifyDataSetChanged();
		title.setText(android.text.format.DateFormat
				.format("MMMM yyyy", month));

	}

	/**
	 * Opens a 24-hour time picker set to the current time and writes the choice into the given
	 * button as zero-padded "HH:mm"; for example, 9:05 becomes "09:05", which Check Availability
	 * later posts as "0905".
	 */
	void setTime(final Button timeBtns) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				android.R.style.Theme_Holo_Light_Dialog,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker timePicker,
							int selectedHour, int selectedMinute) {
						String hourStr = "";
						if (selectedHour < 10) {
							hourStr = "0" + selectedHour;
						} else {
							hourStr = "" + selectedHour;
						}
						String minuteStr = "";
						if (selectedMinute < 10) {
							minuteStr = "0" + selectedMinute;
						} else {
							minuteStr = "" + selectedMinute;
						}
						timeBtns.setText(hourStr + ":" + minuteStr);
					}
				}, hour, minute, true);
		timePickerDialog.setTitle("Select Time");
		timePickerDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		timePickerDialog.show();
	}

	/**
	 * Opens the platform date picker at today and writes the choice into the button as
	 * "yyyy-MM-dd". monthOfYear is zero-based, so index 0 becomes "01"; one-digit days are
	 * zero-padded the same way.
	 */
	private void setDate(final Button dateBtns) {

		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(BookConfirm.this,R.style.CustomDatePickerDialog,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						String monthStr = "", dayStr = "";
						monthOfYear += 1;

						if (monthOfYear < 10) {
							monthStr = "0" + monthOfYear;
						} else {
							monthStr = "" + monthOfYear;
						}
						if (dayOfMonth < 10) {
							dayStr = "0" + dayOfMonth;
						} else {
							dayStr = "" + dayOfMonth;
						}

						dateBtns.setText(year + "-" + monthStr + "-" + dayStr);
						// The range is only checked when the other button holds a date rather than
						// its "From" or "To" label; a positive Globals.compareDates(from, to)
						// result is rejected, and the button just set goes back to its label.
						switch (dateBtns.getId()) {
						case R.id.fromDate:

							if (!toDate.getText().toString()
									.equalsIgnoreCase("To")) {
								if (Globals.compareDates(fromDate.getText()
										.toString(), toDate.getText()
										.toString()) > 0) {
									// greater
									Utils.showIosAlert((Activity) ctx, "",
											"To Date should be greater than From Date.");
									dateBtns.setText("From");

								}
							}
							break;

						case R.id.toDate:

							if (!fromDate.getText().toString()
									.equalsIgnoreCase("From")) {
								if (Globals.compareDates(fromDate.getText()
										.toString(), toDate.getText()
										.toString()) > 0) {
									// greater
									Utils.showIosAlert((Activity) ctx, "",
											"To Date should be greater than From Date.");
									dateBtns.setText("To");

								}
							}
							break;
						}
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Uses the same Calendar instance as the initial date, so days before today cannot be
		// picked.
		datePickerDialog.getDatePicker().setMinDate(
				calendar.getTimeInMillis());
		datePickerDialog.setTitle("Select Date");
		datePickerDialog.show();
	}

	/**
	 * Uses R.layout.spinner_item for the closed spinner and bookonline_spinner_item for the
	 * drop-down rows.
	 */
	void setSpinnerValues(String[] values, Spinner spinnerValues) {
		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(ctx,
				R.layout.spinner_item, values);
		aAdapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
		spinnerValues.setAdapter(aAdapter);
	}

	/**
	 * Converts 24-hour "HH:mm" to 12-hour "hh:mm a"; for example, "14:30" becomes "02:30 PM". If
	 * the input does not parse, it is returned unchanged.
	 */
	String convetTo12format(String date) {

		String clt = null;
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			final Date dateObj = sdf.parse(date);

			clt = new SimpleDateFormat("hh:mm a").format(dateObj);

		} catch (final ParseException e) {
			e.printStackTrace();
			return date;
		}
		return clt;
	}

	/**
	 * Posts the shared postValues to the scan URL on a background thread and rebuilds the result
	 * list from the reply on the UI thread.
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
		protected String doInBackground(Void... datavalues) {
			Log.d("VRV", "check!!!!!!!!!!!!!!!!!   " + postValues.toString());
			// The number 50 is appended to the scan URL as an extra path segment.
			String result = ServerMethod.scanAvaibaleAppts(
					Globals.URL_SCAN_AVAIL_APPTS + "/" + 50, postValues);
			Log.d("VRV", " check availability res!!!!!!!!!!!!!!!!!   " + result);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("book online scan " + result);
			pd.dismiss();
			// The list is emptied and paging goes back to page one before parsing, so the previous
			// results disappear even when this reply is an error.
			availableAppts.clear();
			adapter.num = 1;

			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				Log.d("VRV", "status                   " + status);
				// Status "3" shows the server's msg in a dialog whose negative button places a
				// call through Call; status "0" only shows the msg, and any other status is parsed
				// as a list of openings.
				if (status.equals("3")) {
					adapter.notifyDataSetChanged();
					loadmore.setVisibility(View.GONE);
					LibGlobals.generateIosDialog(
							BookConfirm.this,
							"Check Availability",
							json.getString("msg"),
							"Cancel",
							"Call Now",
							new CustomDialogButtonClicksListener() {
								@Override
								public void positiveButtonClick() {
								}

								@Override
								public void negativeButtonClick() {
									Call call = new Call();
									call.call(BookConfirm.this);
								}
							}).show();

				} else if (status.equals("0")) {
					adapter.notifyDataSetChanged();
					loadmore.setVisibility(View.GONE);
					Utils.showIosAlert(BookConfirm.this, "",
							json.getString("msg"));
				} else {

					// number of services per opening; each group ends with a
					// book button
					dividerCount = json.getInt("num_services");
					// Every opening must carry each key read below, or getString throws and
					// control jumps to the catch block; the displayed price comes from
					// m_display_price.
					JSONArray openings = json.getJSONArray("openings");
					for (int i = 0; i < openings.length(); i++) {
						JSONObject openObj = openings
								.getJSONObject(i);
						AvailableApptsObj appt = new AvailableApptsObj();
						appt.setCday(openObj.getString("cday"));
						appt.setCmfinishtime(openObj.getString("cmfinishtime"));
						appt.setCmstarttime(openObj.getString("cmstarttime"));
						appt.setDdate(openObj.getString("ddate"));
						appt.setEmployee(openObj.getString("employee"));
						appt.setIappttype(openObj.getString("iappttype"));
						appt.setIempid(openObj.getString("iempid"));
						appt.setIgenderid(openObj.getString("igenderid"));
						appt.setIresourceid(openObj.getString("iresourceid"));
						appt.setIservid(openObj.getString("iservid"));
						appt.setNchoiceno(openObj.getString("nchoiceno"));
						appt.setNfinishlen(openObj.getString("nfinishlen"));
						appt.setNgaplen(openObj.getString("ngaplen"));
						appt.setNprice(openObj.getString("m_display_price"));
						appt.setNstartlen(openObj.getString("nstartlen"));
						appt.setService(openObj.getString("service"));
						availableAppts.add(appt);
					}
					if (availableAppts.size() > 0) {
						// The first page shows 10 rows, so Load More appears only when there are
						// more than 10. num was reset to the first page above.
						if (availableAppts.size() > 10) {
							loadmore.setVisibility(View.VISIBLE);
						} else {
							loadmore.setVisibility(View.GONE);
						}
					}
					adapter.notifyDataSetChanged();
					// A successful reply with no openings is reported as no availability rather
					// than as an error.
					if (availableAppts.size() == 0) {
						loadmore.setVisibility(View.GONE);
						Utils.showIosAlert(
								BookConfirm.this,
								"",
								"No available appointments found. Please check with another date/time");
					}
				}
			} catch (JSONException e) {
				// Reached when the reply is not valid JSON or lacks a key read above; the same
				// call-us dialog as status "3" is shown with a fixed message.
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				loadmore.setVisibility(View.GONE);
				LibGlobals
						.generateIosDialog(
								BookConfirm.this,
								"Check Availability",
								"We're Sorry! We are having a little trouble with your request. In the meantime, give us a call to book!",
								"Cancel", "Call Now",
								new CustomDialogButtonClicksListener() {
									@Override
									public void positiveButtonClick() {
									}

									@Override
									public void negativeButtonClick() {
										Call call = new Call();
										call.call(BookConfirm.this);
									}
								}).show();
			}
		}
	}

	/**
	 * Posts the shared postValues, as filled by a book button, to the booking URL; service is the
	 * row's service name, used in the success message.
	 */
	class Book extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		private final String service;

		public Book(String appt_service) {
			service = appt_service;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			// If the progress dialog cannot be shown, the error is only logged and the booking
			// still proceeds.
			try{
			pd.show();
			}catch(Exception e)
			{
				e.printStackTrace();
				
			}
		}

		@Override
		protected String doInBackground(Void... datavalues) {
			Log.d("VRV", "book url: " + postValues.toString());
			String result = ServerMethod.bookAppt(Globals.URL_BOOK, postValues);
			Log.d("VRV", "book appt response: " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.d("VRV", "reschedulle     " + result);
			System.out.println("book online: " + result);
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				int status = json.getInt("status");
				// In reschedule mode a status of 1 returns the raw reply to the caller under the
				// "result" extra with RESULT_OK and closes this screen.
				if (status == 1) {
					if (isReSchedule) {
						Intent data = new Intent();
						data.putExtra("result", result);
						setResult(RESULT_OK, data);
						finish();
					} else {
						// Otherwise the BookOnline screen is closed through its static ctx, when
						// it is set, before the outcome is shown.
						if (BookOnline.ctx != null) {
							((Activity) BookOnline.ctx).finish();
						}
						// A reply containing "AppointmentId" counts as a booking; Yes closes this
						// screen and starts booking again through Globals.bookOnline, and No just
						// closes it.
						if (result.contains("AppointmentId")) {
							try {
								LibGlobals
										.generateIosDialog(
												(Activity) ctx,
												null,
												service
														+ " successfully booked. Would you like to book another service?",
												"Yes", "No",
												new CustomDialogButtonClicksListener() {
													@Override
													public void positiveButtonClick() {
														firebaseAnalytics.setCurrentScreen(
																(Activity) ctx,
																"Schedule_Clicked_YesBookAnotherService",
																 "Schedule_Clicked_YesBookAnotherService");
														finish();
														Globals.bookOnline(ctx);
													}

													@Override
													public void negativeButtonClick() {
														finish();
													}
												}).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// Without an appointment id, the server's "message" is shown, using
							// the go-back alert variant.
							Utils.showIosAlertAndGoBack((Activity) ctx, "",
									json.getString("message"), false);

						}
					}
				} else {
					// Any status other than 1 shows the server's "message", or a generic retry
					// text when that key is missing.
					try {
						Utils.showIosAlert((Activity) ctx, "",
								json.getString("message"));
					} catch (Exception e) {
						Utils.showIosAlert((Activity) ctx, "",
								"Please try again later");
					}
				}
			} catch (JSONException e) {
				// json is null when the response itself could not be parsed; a generic message
				// is shown then, or when the reply has no "msg".
				e.printStackTrace();
				try {
					Utils.showIosAlertAndGoBack((Activity) ctx, "",
							json == null ? "Please try again later" : json.optString("msg", "Please try again later"), false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows availableAppts ten rows per page, with num pages visible, and adds a book button at
	 * the end of each opening's group of rows.
	 */
	class ApptAdapter extends BaseAdapter {
		LayoutInflater li;
		/**
		 * These fields are overwritten on each getView call, so they refer only to the most
		 * recently built row; the button listener uses position instead.
		 */
		TextView dateTime, service, price;
		Button bookBtn;
		View line;
		int num = 1;

		ApptAdapter(Context ctx) {
			li = LayoutInflater.from(ctx);
		}

		/**
		 * Returns the smaller of num * 10 and the list size; for example, with num 2 and 13
		 * results it returns 13.
		 */
		@Override
		public int getCount() {
			if ((num * 10) > availableAppts.size()) {
				return availableAppts.size();
			} else {
				return num * 10;
			}
		}

		/**
		 * Returns the position itself rather than the list entry.
		 */
		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so the book button
			// and line stay as the layout sets them unless the rules below make them visible.
			View row = li.inflate(R.layout.bookonline_appt_item, null);
			dateTime = (TextView) row.findViewById(R.id.date_time);
			service = (TextView) row.findViewById(R.id.service);
			price = (TextView) row.findViewById(R.id.price);
			bookBtn = (Button) row.findViewById(R.id.bookBtn);
			line = row.findViewById(R.id.line);
			// here we need to show the book now only after these many services
			if (dividerCount > 1) {
				// With dividerCount 3, positions 2, 5 and 8 get the button and line, so rows 0 to
				// 2 form the first opening. With dividerCount 1 every row gets a button but no
				// line, and a count of 0 shows no buttons.
				if ((position + 1) % dividerCount == 0) {
					bookBtn.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				}
			} else if (dividerCount == 1) {
				bookBtn.setVisibility(View.VISIBLE);
			}

			try {
				String appt_date = availableAppts.get(position).getDdate();
				// cmstarttime is read as "HHmm"; for example, "1430" becomes "14:30" and then
				// "02:30 PM". Any exception here, such as a shorter string, leaves the date and
				// time text unset, and cday is cut to its first three letters.
				String appt_time = BookConfirm.this.convetTo12format(availableAppts.get(position).getCmstarttime().substring(0, 2) + ":" + availableAppts.get(position).getCmstarttime().substring(2, 4));
				dateTime.setText(availableAppts.get(position).cday.substring(0, 3) + " - " + Globals.formatDateStr(appt_date,"yyyy-MM-dd", "MMM dd, yyyy") + "\n" + appt_time);
			} catch (Exception e) {
			}
			service.setText(availableAppts.get(position).getService() + " with "
					+ availableAppts.get(position).getEmployee());
			// A trailing ".00" is removed from the price, so "45.00" shows as "45".
			price.setText(availableAppts.get(position).getNprice().replace(
					".00", ""));

			bookBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilds postValues for the opening that ends at this row. The group starts
					// dividerCount - 1 rows earlier; for example, position 5 with dividerCount 3
					// gives pos 3, and the loop covers rows 3 to 5.
					postValues.clear();
					int pos = position - (dividerCount - 1);
					String nstartlen = null, ngaplen = null, nfinishlen = null, iappttype = null, cmstarttime = null, cmfinishtime = null, iresourceid = null, iempid = null, igenderid = null, servNames = null;

					for (int i = pos; i < position + 1; i++) {
						System.out.println("book confirm pos: " + i);
						// The first row of the group seeds each string and later rows append
						// ",value", so each posted field lists one value per service in row order;
						// servNames collects the employee names.
						if (nstartlen == null) {
							nstartlen = availableAppts.get(i).getNstartlen();
							ngaplen = availableAppts.get(i).getNgaplen();
							nfinishlen = availableAppts.get(i).getNfinishlen();
							iappttype = availableAppts.get(i).getIappttype();
							cmstarttime = availableAppts.get(i)
									.getCmstarttime();
							cmfinishtime = availableAppts.get(i)
									.getCmfinishtime();
							iresourceid = availableAppts.get(i).getIresourceid();
							iempid = availableAppts.get(i).getIempid();
							igenderid = availableAppts.get(i).getIgenderid();
							servNames = availableAppts.get(i).getEmployee();
						} else {
							nstartlen = nstartlen + ","
									+ availableAppts.get(i).getNstartlen();
							ngaplen = ngaplen + ","
									+ availableAppts.get(i).getNgaplen();
							nfinishlen = nfinishlen + ","
									+ availableAppts.get(i).getNfinishlen();
							iappttype = iappttype + ","
									+ availableAppts.get(i).getIappttype();
							cmstarttime = cmstarttime + ","
									+ availableAppts.get(i).getCmstarttime();
							cmfinishtime = cmfinishtime + ","
									+ availableAppts.get(i).getCmfinishtime();
							iresourceid = iresourceid + ","
									+ availableAppts.get(i).getIresourceid();
							iempid = iempid + ","
									+ availableAppts.get(i).getIempid();
							igenderid = igenderid + ","
									+ availableAppts.get(i).getIgenderid();
							servNames = servNames + ","
									+ availableAppts.get(i).getEmployee();
						}

					}
					if (isRebook) {
						postValues.add(new BasicNameValuePair("salon_id", ""
								+ reschedulesalonid));
					}
					if (isReSchedule) {
						postValues.add(new BasicNameValuePair("past_ClientId",
								slcID));
						postValues.add(new BasicNameValuePair("past_ap_id",
								millObj.getAp_id()));
						postValues.add(new BasicNameValuePair("past_apd_id",
								millObj.getApd_id()));
						postValues.add(new BasicNameValuePair(
								"past_staff_id", millObj.getStaff_id()));
						postValues.add(new BasicNameValuePair("salon_id", ""
								+ reschedulesalonid));
					}
					// ServiceIds comes from the last search request, while AppointmentDate comes
					// from this button's row.
					postValues
							.add(new BasicNameValuePair("ServiceIds", serviceIds));
					postValues.add(new BasicNameValuePair("EmployeeIds", iempid));
					postValues.add(new BasicNameValuePair("EmployeeNames",
							servNames));
					postValues.add(new BasicNameValuePair("StartLength", nstartlen));
					postValues.add(new BasicNameValuePair("GapLength", ngaplen));
					postValues.add(new BasicNameValuePair("FinishLength",
							nfinishlen));

					postValues.add(new BasicNameValuePair("AppointmentType",
							iappttype));
					postValues.add(new BasicNameValuePair("CheckInTime",
							cmstarttime));
					postValues.add(new BasicNameValuePair("CheckOutTime",
							cmfinishtime));
					postValues.add(new BasicNameValuePair("ResourceId",
							iresourceid));
					postValues.add(new BasicNameValuePair("Genderid", igenderid));
					postValues.add(new BasicNameValuePair("AppointmentDate",
							availableAppts.get(position).getDdate()));
					postValues.add(new BasicNameValuePair("ClientId", slcID));
					System.out.println("book confirm: " + postValues.toString());
					firebaseAnalytics.setCurrentScreen((Activity) ctx,
							"Conversion_Clicked_BookNow",
							"Conversion_Clicked_BookNow");
					// Passes the row's service name, which Book uses in its success message.
					new Book(availableAppts.get(position).getService())
							.execute();
				}
			});

			return row;
		}
	}
}
