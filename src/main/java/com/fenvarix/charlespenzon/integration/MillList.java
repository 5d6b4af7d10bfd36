/*
 * Shows the client's upcoming or past appointments in a searchable list. Each row offers actions
 * to add the appointment to the calendar, or to rebook, reschedule or cancel it. onCreate reads
 * the "is_past" extra before initAfterLoad builds the views. For upcoming appointments it then
 * starts DownloadAppointments; for past ones it parses the static pastJsonString directly, which
 * this activity itself never writes. doParse turns the cached JSON into MillObj rows in dataList,
 * which the adapter reads and list_backup mirrors for the search filter. A RESULT_OK from
 * BookConfirm (request 111) or a confirmed cancellation downloads the list again.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.bookonline.BookConfirm;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.LibServerMethod;
import com.fenvarix.charlespenzon.constants.NetworkGlobals;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.pojos.AllsalonInfoVo;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.ServiceResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MillList extends Activity {

	/**
	 * Starts as a bare ListView from onCreate and is replaced by the layout's list in
	 * initAfterLoad.
	 */
	ListView lv;
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Static, so the JSON outlives any one activity instance: jsonString holds the appointments
	 * array from the last download, and pastJsonString is the source for past mode.
	 */
	public static String jsonString = "", pastJsonString = "";

	String loginStr, passwordStr;

	Button lastReceipt;

	/**
	 * Set from the "is_past" extra; it selects the JSON source, the header title, the row button
	 * label and what that button does.
	 */
	boolean isPast = false;

	TextView _logout;

	EditText mSearch;

	/**
	 * Filters the rows on every keystroke in the search box, working from list_backup so earlier
	 * filters never narrow later ones.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// A new list each time, because dataList may point at the previous search_list and
			// refilling that object would change the rows on screen mid-loop.
			search_list = new ArrayList<>();
			String seaarch = mSearch.getText().toString().toLowerCase();
			int textLenght = seaarch.trim().length();
			for (int i = 0; i < list_backup.size(); i++) {
				String service = list_backup.get(i).apptService.toLowerCase();

				Log.d("VRV", "service         " + service + "  search      " + seaarch.toLowerCase());
				// Case-insensitive substring match on the service name only; for example, typing
				// "CUT" keeps a service named "Haircut".
				if (service.toLowerCase().contains(seaarch.toLowerCase())) {
					search_list.add(list_backup.get(i));
				}
			}

			// Uses the untrimmed length, so a query of only spaces still filters, keeping just
			// services that contain that run of spaces.
			if (seaarch.length() > 0) {
				dataList = search_list;
			} else {
				dataList = list_backup;
			}

			Log.d("VRV", "dataList         " + dataList.size());
			// The adapter reads the dataList field itself, so swapping the reference and notifying
			// is enough to redraw.
			flb.notifyDataSetChanged();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Scratch fields reused by doParse for the current array and entry.
	 */
	JSONObject obj;
	JSONArray array;
	Context ctx;
	/**
	 * dataList is what the adapter shows and what row clicks index into; search reassigns it,
	 * while list_backup keeps the full parsed result.
	 */
	List<MillObj> dataList, search_list;
	List<MillObj> list_backup = new ArrayList<MillObj>();

	ListBaseAdapter flb;

	Handler handler;
	ImageButton imageButtonOne, imageButtonTwo, imageButtonThree,
			imageButtonFour;

	/**
	 * A single holder field is rebound on each getView call rather than kept per row.
	 */
	ViewHolder holder;
	TextView tvtitle, tvcontent;

	/**
	 * Both are read from preferences in initAfterLoad and sent with cancellation requests.
	 */
	String slcId;
	String clientId;

	/**
	 * isPast must be read before initAfterLoad, since that method branches on it for the title and
	 * for how data is loaded.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Created here so that the adapter and doParse have a list to work on before any data
		// arrives.
		dataList = new ArrayList<MillObj>();
		lv = new ListView(this);

		isPast = getIntent().getBooleanExtra("is_past", false);

		// Obtain the FirebaseAnalytics instance.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		initAfterLoad();
	}

	/**
	 * Fills dataList from cached JSON in one of three shapes: a flat past array, a past array of
	 * groups that each hold an "appointments" array, or the flat upcoming array. Only entries
	 * whose service_type is "S", in either case, become rows. An empty result shows an alert and
	 * leaves the screen, and a JSONException outside the fallback shows a retry message and
	 * leaves.
	 */
	void doParse() {
		dataList.clear();
		try {

			System.out.println("past response: " + pastJsonString);

			if (isPast) {
				array = new JSONArray(pastJsonString);
				Log.d("VRV", "is past           " + array.toString());
				dataList.clear();

				// Any exception while reading the flat shape, such as a missing key, moves parsing
				// to the grouped shape in the catch block below.
				try {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);

						MillObj dt = new MillObj();
						dt.setLocation("");

						obj = array.getJSONObject(i);
						// In the flat past shape appt_id may be absent; apptId then keeps whatever
						// MillObj starts with.
						try {
							dt.apptId = obj.getString("appt_id");
						} catch (Exception e) {
						}
						dt.apptService = obj.getString("service");
						dt.empName = obj.getString("emp");
						dt.ap_id = obj.getString("ap_id");
						dt.apd_id = obj.getString("apd_id");
						dt.staff_id = obj.getString("staff_id");
						dt.service_id = obj.getString("service_id");
						dt.time = obj.getString("time");
						dt.salonId = obj.getString("salon_id");

						String dateClirity = "";

						final String dateStr = obj.getString("date");

						String timeStr = "";

						try {
							timeStr = obj.getString("time");
						} catch (Exception e) {
						}

						// An empty time makes the entry date-only: it is parsed as month/day/year
						// and shown as day, short month name and year, with no clock.
						if (timeStr.equals("")) {
							final SimpleDateFormat sdf = new SimpleDateFormat(
									"MM/dd/yyyy");
							Date d = null;
							try {
								d = sdf.parse(dateStr);
							} catch (final ParseException e) {
								e.printStackTrace();
							}

							dt.date = d;

							SimpleDateFormat formatter = new SimpleDateFormat();
							formatter.applyPattern("dd MMM, yyyy");

							dateClirity = formatter.format(dt.date);
							dt.apptDate = dateClirity;
						} else {
							// Otherwise date and time are joined with a space and parsed as
							// "MM/dd/yyyy HH:mm", then shown on a 12-hour clock; a time of "14:30"
							// displays as "02:30 PM".
							dt.date = changeDateFormat1(dateStr + " "
									+ obj.getString("time"));

							SimpleDateFormat formatter = new SimpleDateFormat();
							formatter.applyPattern("dd MMM, yyyy hh:mm a");

							dateClirity = formatter.format(dt.date);
							dt.apptDate = dateClirity;
						}

						/********* check for service type *********/
						if (obj.getString("service_type").equalsIgnoreCase("S")) {
							dataList.add(dt);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
					// fall back to entries grouped with nested "appointments" arrays
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						JSONArray appointments = jsonObject.getJSONArray("appointments");
						for (int j = 0; j < appointments.length(); j++) {

							MillObj dt = new MillObj();
							dt.setLocation("");

							obj = appointments.getJSONObject(j);
							dt.apptId = obj.getString("appt_id");
							dt.apptService = obj.getString("service");
							dt.empName = obj.getString("emp");
							dt.ap_id = obj.getString("ap_id");
							dt.apd_id = obj.getString("apd_id");
							dt.staff_id = obj.getString("staff_id");
							dt.service_id = obj.getString("service_id");
							dt.time = obj.getString("time");
							dt.salonId = obj.getString("salon_id");

							String dateClirity = "";

							final String dateStr = obj.getString("date");

							String timeStr = "";

							try {
								timeStr = obj.getString("time");
							} catch (Exception e1) {
							}

							if (timeStr.equals("")) {
								final SimpleDateFormat sdf = new SimpleDateFormat(
										"MM/dd/yyyy");
								Date d = null;
								try {
									d = sdf.parse(dateStr);
								} catch (final ParseException e1) {
									e1.printStackTrace();
								}

								dt.date = d;

								SimpleDateFormat formatter = new SimpleDateFormat();
								formatter.applyPattern("dd MMM, yyyy");

								dateClirity = formatter.format(dt.date);
								dt.apptDate = dateClirity;
							} else {
								dt.date = changeDateFormat1(dateStr
										+ " " + obj.getString("time"));

								SimpleDateFormat formatter = new SimpleDateFormat();
								formatter.applyPattern("dd MMM, yyyy hh:mm a");

								dateClirity = formatter.format(dt.date);
								dt.apptDate = dateClirity;
							}

							/********* check for service type *********/
							if (obj.getString("service_type").equalsIgnoreCase("S")) {
								dataList.add(dt);
							}


						}
					}
				}


			} else {
				// Upcoming mode reads jsonString, which DownloadAppointments sets just before
				// calling this method; appt_id is required here.
				array = new JSONArray(jsonString);
				Log.d("VRV", "array!!!!!!!!!!!!!!!!!!!" + array.toString());
				dataList.clear();
				for (int i = 0; i < array.length(); i++) {
					MillObj dt = new MillObj();
					dt.setLocation("");

					obj = array.getJSONObject(i);
					dt.apptId = obj.getString("appt_id");
					dt.apptService = obj.getString("service");
					dt.empName = obj.getString("emp");
					dt.ap_id = obj.getString("ap_id");
					dt.apd_id = obj.getString("apd_id");
					dt.staff_id = obj.getString("staff_id");
					dt.salonId = obj.getString("salon_id");
					dt.service_id = obj.getString("service_id");
					dt.time = obj.getString("time");

					String dateClirity = "";

					final String dateStr = obj.getString("date");

					String timeStr = "";

					try {
						timeStr = obj.getString("time");
					} catch (Exception e) {
					}

					if (timeStr.equals("")) {
						final SimpleDateFormat sdf = new SimpleDateFormat(
								"MM/dd/yyyy");
						Date d = null;
						try {
							d = sdf.parse(dateStr);
						} catch (final ParseException e) {
							e.printStackTrace();
						}

						dt.date = d;

						SimpleDateFormat formatter = new SimpleDateFormat();
						formatter.applyPattern("dd MMM, yyyy");

						// An unparseable date is shown as the server sent it.
						dateClirity = (dt.date == null) ? dateStr : formatter.format(dt.date);
						dt.apptDate = dateClirity;
					} else {
						dt.date = changeDateFormat1(dateStr
								+ " " + obj.getString("time"));

						SimpleDateFormat formatter = new SimpleDateFormat();
						formatter.applyPattern("dd MMM, yyyy hh:mm a");

						dateClirity = formatter.format(dt.date);
						dt.apptDate = dateClirity;
					}

					/********* check for service type *********/
					if (obj.getString("service_type").equalsIgnoreCase("S")) {
						dataList.add(dt);
					}
				}
			}

			// Both fields now point at the same list object, so the search filters from this full
			// result.
			list_backup = dataList;

			// Guards calls made before initAfterLoad has built the adapter.
			if (lv != null && flb != null) {
				flb.notifyDataSetChanged();
			}

			// With no rows the alert closes the screen; otherwise the search box is made visible.
			if (dataList.size() == 0) {

				Utils.showIosAlertAndGoBack((Activity) ctx, "", "No Appointments found", false);
			} else
				mSearch.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showIosAlertAndGoBack((Activity) ctx, "", "Please try again later", false);
		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" text into the row display form, so "... 14:30:00" comes out
	 * ending in "02:30 PM". It returns an empty string if the input does not parse.
	 */
	String changeDateFormat(String s) {
		String result = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();

			return result;
		}

		sdf.applyPattern("dd MMM, yyyy hh:mm a");

		result = sdf.format(d);

		return result;
	}

	/**
	 * Parses "MM/dd/yyyy HH:mm". On failure it returns the current moment, so the row and any
	 * calendar event show now instead of failing.
	 */
	Date changeDateFormat1(String s) {

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		Date d = null;
		try {
			d = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();

			return new Date();
		}

		return d;
	}

	/**
	 * Order matters here: setContentView must run before any findViewById, and ctx must be set
	 * before the preference loads and before doParse, which uses it for alerts.
	 */
	void initAfterLoad() {
		setContentView(R.layout.custom_list_view);
		ctx = MillList.this;

		clientId = Globals.loadPreferences(this, "client_id");
		slcId = Globals.loadPreferences(ctx, "slc_id");

		// Keeps the keyboard from opening for the search box when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mSearch = (EditText) findViewById(R.id.millSearch);
		mSearch.addTextChangedListener(textWatcher);

		loginStr = Globals.loadPreferences(ctx, "reviewEmail");
		passwordStr = Globals.loadPreferences(ctx, "reviewPassword");

		lastReceipt = (Button) findViewById(R.id.lastreceipt);
		lastReceipt.setVisibility(View.GONE);

		Header header = (Header) findViewById(R.id.header);
		if (isPast) {
			header.setActivityAndTitle(this, "My Past Appts");
		} else {
			header.setActivityAndTitle(this, "My Appts");
		}


		// The logout label is hidden, but its listener still clears the stored login fields and
		// slc_id and then closes the screen.
		_logout = header.getRightTextView();
		_logout.setText("Logout");
		_logout.setVisibility(View.GONE);
		_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Globals.savePreferences(ctx, "integrationMail", "");
				Globals.savePreferences(ctx, "integrationPwd", "");
				Globals.savePreferences(ctx, "reviewEmail", "");
				Globals.savePreferences(ctx, "reviewPassword", "");
				Globals.savePreferences(ctx, "slc_id", "");
				finish();
			}
		});

		// The adapter reads the dataList field directly, so the list passed here only matters
		// through that field.
		flb = new ListBaseAdapter(getApplicationContext(), dataList);
		lv = (ListView) findViewById(R.id.androidlist);
		lv.setAdapter(flb);
		// A tap on a row opens that appointment's details.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the tapped MillObj over through a static field; position indexes dataList
				// as currently filtered, so it matches the visible row.
				ApptDesc.obj = dataList.get(position);
				startActivity(new Intent(ctx, ApptDesc.class));
			}
		});

		// Upcoming appointments are fetched from the server; past ones come from the already
		// cached pastJsonString.
		if (!isPast) {
			new DownloadAppointments().execute();
		} else {
			doParse();
		}
	}

	/**
	 * Shows msg with a single OK button that closes the activity only when exit is 1.
	 */
	void showAlertAndExit(String msg, final int exit) {
		final AlertDialog.Builder dialog;

		dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (exit == 1)
					finish();
			}
		});

		final AlertDialog descAlert = dialog.create();
		descAlert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds each row from dataList. It wires the calendar icon and the action button to the
	 * rebook, reschedule and cancel flows.
	 */
	public class ListBaseAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<MillObj> list;

		public ListBaseAdapter(Context context, List<MillObj> list1) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows the dataList field, so a search reassignment is reflected on the
			// next notify.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the MillObj at it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled views reuse the holder stored in their tag; new views get a fresh holder,
			// which is attached at the end of binding.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row, null);
				holder = new ViewHolder();
			} else
				holder = (ViewHolder) convertView.getTag();

			try {
				final MillObj dtOj = dataList.get(position);

				holder.locationText = (TextView) convertView
						.findViewById(R.id.location);
				holder.locationText.setText(dtOj.location);

				holder.text = (TextView) convertView.findViewById(R.id.make);
				holder.text.setText(dtOj.apptService);

				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.date.setText(dtOj.apptDate);

				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.desc.setText("Professional : " + dtOj.empName);

				holder.addAppt = (ImageView) convertView
						.findViewById(R.id.addappt);

				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.status.setText("");

				holder.cancelAppt = (TextView) convertView.findViewById(R.id.cancel_appt);

				// The action button shows when either the cancel or the reschedule flag is "1".
				if (!Globals.loadPreferences(ctx, "show_cancel_appt").equals("1") && !Globals.loadPreferences(ctx, "show_reschedule_appt").equals("1")) {
					holder.cancelAppt.setVisibility(View.GONE);
				} else {
					holder.cancelAppt.setVisibility(View.VISIBLE);
				}

				// Past rows turn the button into "Rebook" and hide the calendar icon.
				if (isPast) {
					holder.cancelAppt.setText("Rebook");
					holder.addAppt.setVisibility(View.GONE);
				} else {
					holder.addAppt.setVisibility(View.VISIBLE);

				}

				holder.cancelAppt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						if (isPast) {
							String pushMsg = "";
							String pushTitle = "";
							JSONObject jsonObject = null;
							int status = 0;
							try {
								// The "rebook" preference holds JSON with status, title and
								// message. Status 1 blocks rebooking and shows that message; a
								// missing or unparseable value leaves status 0 and allows it.
								jsonObject = new JSONObject(Globals.loadPreferences(ctx, "rebook"));
								status = jsonObject.optInt("status");
								pushTitle = jsonObject.optString("title");
								pushMsg = jsonObject.optString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (status == 1) {
								Utils.showIosAlert((Activity) ctx, pushTitle, pushMsg);
							} else {
								firebaseAnalytics.setCurrentScreen((Activity) ctx, "History_Past_ Clicked_Rebook",
										"History_Past_ Clicked_Rebook");
								// Request code 111 makes a RESULT_OK from the booking screen
								// reload the list in onActivityResult.
								Intent intent = new Intent(MillList.this, BookConfirm.class);
								intent.putExtra("is_rebook", true);
								intent.putExtra("millObj", dataList.get(position));
								startActivityForResult(intent, 111);
							}


						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MillList.this);
							builder.setMessage("Do you want to reschedule this appointment, or cancel?");
							builder.setCancelable(true);
							// The dialog's buttons follow the two flags: both "1" gives
							// Reschedule, Cancel and Close; cancel only gives Cancel and Close;
							// reschedule only gives Reschedule and Close. Any other combination
							// shows the message with no buttons.
							if (Globals.loadPreferences(ctx, "show_cancel_appt").equals("1") && Globals.loadPreferences(ctx, "show_reschedule_appt").equals("1")) {
								builder.setPositiveButton("Reschedule",
										new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog,
																final int id) {
												firebaseAnalytics.setCurrentScreen((Activity) ctx, "History_Upcoming_ Clicked_Reschedule",
														"History_Upcoming_ Clicked_Reschedule");
												dialog.cancel();
												String pushMsg = "";
												String pushTitle = "";
												JSONObject jsonObject = null;
												int status = 0;
												try {
													// Here only status 0 lets the user go on, unlike
													// rebook where only 1 blocks; a status of 2 would
													// therefore allow rebooking but block rescheduling.
													jsonObject = new JSONObject(Globals.loadPreferences(ctx, "reschedule"));
													status = jsonObject.optInt("status");
													pushTitle = jsonObject.optString("title");
													pushMsg = jsonObject.optString("message");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												if (status == 0) {
													Intent reschedule = new Intent(
															ctx,
															BookConfirm.class);
													reschedule.putExtra("is_reschedule",
															true);
													reschedule.putExtra("millObj",
															dataList.get(position));
													startActivityForResult(reschedule, 111);

												} else {
													Utils.showIosAlert((Activity) ctx, pushTitle, pushMsg);
												}
											}
										});
								builder.setNeutralButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												dialog.cancel();
												String pushMsg = "";
												String pushTitle = "";
												JSONObject jsonObject = null;
												int status = 0;
												try {
													// The "cancel" preference uses the same gate: status
													// 0 proceeds, and anything else shows its title and
													// message.
													jsonObject = new JSONObject(Globals.loadPreferences(ctx, "cancel"));
													status = jsonObject.optInt("status");
													pushTitle = jsonObject.optString("title");
													pushMsg = jsonObject.optString("message");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												if (status == 0) {
													// The posted date is the formatted display string
													// from apptDate, not the raw server date; the ids
													// come from the MillObj bound to this row.
													List<NameValuePair> params = new ArrayList<NameValuePair>(1);
													params.add(new BasicNameValuePair("ClientId", clientId));
													params.add(new BasicNameValuePair("slc_id", slcId));
													params.add(new BasicNameValuePair("salon_id", dataList.get(position).salonId + ""));
													params.add(new BasicNameValuePair("date", dataList.get(position).apptDate));
													params.add(new BasicNameValuePair("time", dataList.get(position).time));
													params.add(new BasicNameValuePair("service", dataList.get(position).apptService));
													params.add(new BasicNameValuePair("ap_id", dtOj.ap_id));
													params.add(new BasicNameValuePair("apd_id", dtOj.apd_id));
													params.add(new BasicNameValuePair("staff_id", dtOj.staff_id));
													new CancelAppt(params).execute();
												} else {
													Utils.showIosAlert((Activity) ctx, pushTitle, pushMsg);
												}


											}
										});
								builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});

							} else if (Globals.loadPreferences(ctx, "show_cancel_appt").equals("1") && Globals.loadPreferences(ctx, "show_reschedule_appt").equals("0")) {

								builder.setNeutralButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												dialog.cancel();
												String pushMsg = "";
												String pushTitle = "";
												JSONObject jsonObject = null;
												int status = 0;
												try {
													jsonObject = new JSONObject(Globals.loadPreferences(ctx, "cancel"));
													status = jsonObject.optInt("status");
													pushTitle = jsonObject.optString("title");
													pushMsg = jsonObject.optString("message");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												if (status == 0) {
													// Same request as the cancel handler above, for the
													// case where only cancellation is enabled.
													List<NameValuePair> params = new ArrayList<NameValuePair>(1);
													params.add(new BasicNameValuePair("ClientId", clientId));
													params.add(new BasicNameValuePair("slc_id", slcId));
													params.add(new BasicNameValuePair("salon_id", dataList.get(position).salonId + ""));
													params.add(new BasicNameValuePair("date", dataList.get(position).apptDate));
													params.add(new BasicNameValuePair("time", dataList.get(position).time));
													params.add(new BasicNameValuePair("service", dataList.get(position).apptService));
													params.add(new BasicNameValuePair("ap_id", dtOj.ap_id));
													params.add(new BasicNameValuePair("apd_id", dtOj.apd_id));
													params.add(new BasicNameValuePair("staff_id", dtOj.staff_id));
													new CancelAppt(params).execute();
												} else {
													Utils.showIosAlert((Activity) ctx, pushTitle, pushMsg);
												}


											}
										});
								builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});

							} else if (Globals.loadPreferences(ctx, "show_cancel_appt").equals("0") && Globals.loadPreferences(ctx, "show_reschedule_appt").equals("1")) {
								// Same reschedule flow as above, but without the analytics screen
								// call.
								builder.setPositiveButton("Reschedule",
										new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog,
																final int id) {
												dialog.cancel();
												String pushMsg = "";
												String pushTitle = "";
												JSONObject jsonObject = null;
												int status = 0;
												try {
													jsonObject = new JSONObject(Globals.loadPreferences(ctx, "reschedule"));
													status = jsonObject.optInt("status");
													pushTitle = jsonObject.optString("title");
													pushMsg = jsonObject.optString("message");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												if (status == 0) {
													Intent reschedule = new Intent(
															ctx,
															BookConfirm.class);
													reschedule.putExtra("is_reschedule",
															true);
													reschedule.putExtra("millObj",
															dataList.get(position));
													startActivityForResult(reschedule, 111);

												} else {
													Utils.showIosAlert((Activity) ctx, pushTitle, pushMsg);
												}

											}
										});

								builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								});

							}
							builder.create().show();
						}
					}
				}
				);


				// Fetches the salon record to get its address, stores its coordinates and address
				// in SpaHome's static fields, then opens the calendar editor prefilled for this
				// appointment. An empty response does nothing.
				holder.addAppt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final MillObj dtOj = dataList.get(position);

						String url;
						url = Globals.ALL_SALON_DATA_HomeFooter + "/" + dtOj.salonId;


						LibServerMethod.makeServiceCall(ctx, url, null, new ServiceResponseListener() {
							@Override
							public void onServiceResponse(String response) {
								if (!TextUtils.isEmpty(response)) {
									lLocation = "";
									AllsalonInfoVo resultSearch = (AllsalonInfoVo) Globals.getSpecificVo(response, AllsalonInfoVo.class);
									Globals.log(ctx, " Globals.getSalonLatitude :::: " + resultSearch.getSalonLatitude());
									Globals.log(ctx, " Globals.getSalonLongitude :::: " + resultSearch.getSalonLongitude());
									Globals.log(ctx, " Globals.getSalonAddress :::: " + resultSearch.getSalonAddress());
									SpaHome.lat = resultSearch.getSalonLatitude();
									SpaHome.lon = resultSearch.getSalonLongitude();
									SpaHome.address = resultSearch.getSalonAddress();

									lLocation = resultSearch.getSalonAddress();

									Intent intent = new Intent(Intent.ACTION_EDIT);
									intent.setType("vnd.android.cursor.item/event");
									// Calendar times are epoch milliseconds taken from the parsed
									// appointment date.
									intent.putExtra("beginTime", dtOj.date.getTime());
									intent.putExtra("allDay", false);
									intent.putExtra("eventLocation", lLocation);
									firebaseAnalytics.setCurrentScreen((Activity) ctx, "History_ Clicked_AddToCalendar", "History_ Clicked_AddToCalendar");
									// The event is given a fixed length: 1800 * 1000 ms, which is
									// 30 minutes after the start.
									intent.putExtra("endTime", dtOj.date.getTime() + 1800 * 1000);
									intent.putExtra("title", "Appointment of " + getResources().getString(R.string.app_name) + " - " + dtOj.apptService);
									intent.putExtra("description", dtOj.apptService);
									startActivity(intent);
								}
							}
						});
					}
				});

				// Storing the holder lets a recycled view skip creating a new one.
				convertView.setTag(holder);

			} catch (Exception e) {
			}


			return convertView;


		}
	}

	/**
	 * Address of the salon most recently fetched for a calendar event.
	 */
	String lLocation = "";

	/**
	 * Fetches the client's appointments off the main thread behind a non-cancellable progress
	 * dialog, then caches and parses them on the main thread.
	 */
	public class DownloadAppointments extends
			AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		String txt;

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			pd.cancel();

			// An empty result is treated as a connection failure; other results are handled only
			// when they contain the text "status".
			if (result.equals("")) {
				Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.", false);
			} else if (result.contains("status")) {

				Log.v("MillListDebug", "mill list response : " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean status;

					// A false status shows the server's message and leaves the screen.
					status = jsonObject.getBoolean("status");
					if (status) {
						final JSONArray appointments = jsonObject
								.getJSONArray("appointments");

						// When appt_type is present, "mill" or "biz" (any case) sets
						// ConfirmAppts.isMillorBiz, and any other value clears it.
						if (result.contains("appt_type")) {
							String type = jsonObject.getString("appt_type");
							if (type.equalsIgnoreCase("mill") || type.equalsIgnoreCase("biz"))
								ConfirmAppts.isMillorBiz = true;
							else
								ConfirmAppts.isMillorBiz = false;
						}

						// hasAppointments is set true when appointments exist and false when the list
						// is empty.
						if (appointments.length() == 0) {
							ConfirmAppts.hasAppointments = false;
						} else {
							ConfirmAppts.hasAppointments = true;
						}
						// Re-serializes the array into jsonString, which doParse reads when isPast
						// is false.
						jsonString = appointments.toString();
						doParse();
					} else {
						Utils.showIosAlertAndGoBack((Activity) ctx, "", jsonObject.getString("message"), false);
					}
				} catch (JSONException e) {
					Log.d("VRV", "error!!!!!!!!!!!!!!    " + e.getMessage());
					e.printStackTrace();
				}
			}

		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(MillList.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			ServerMethod sm = new ServerMethod();

			// The salon id is appended to the path; ServerMethod performs the request with this
			// activity as context.
			String url = Globals.BASE_URL + "wsuserlogin/get_appointments_by_client_id/" + Globals.SALON_ID;

			String result = sm.getSlcAppts1(url, MillList.this);

			return result;
		}
	}

	/**
	 * Only request 111, from rebook or reschedule, and only RESULT_OK, triggers a reload.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				new DownloadAppointments().execute();
			}
		}
	}

	/**
	 * Row view references, stored in each row view's tag.
	 */
	static class ViewHolder {
		TextView locationText;
		TextView text;
		TextView desc;
		TextView date;
		ImageView addAppt;
		TextView cancelAppt;
		TextView status;
	}

	/**
	 * Posts the cancellation fields built by the row dialog and reports the server's answer. On
	 * success it reloads the list after the user presses Ok.
	 */
	class CancelAppt extends AsyncTask<Void, String, String> {
		ProgressDialog pd;
		List<NameValuePair> postValues;

		public CancelAppt(List<NameValuePair> inf) {
			postValues = inf;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(ctx);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String url = Globals.URL_CANCEL_BIZ_APPT;


			String result = ServerMethod.cancelBizAppt(url, postValues);

			Log.d("VRV", "cancel                 " + result);

			System.out.println("cancel appt: " + result);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.dismiss();

			Log.d("VRV", "cancel res    " + result);

			try {
				final JSONObject jsonObject = new JSONObject(result);
				// Android's org.json getString turns a JSON boolean into text, so both true and
				// "true" pass this check.
				if (jsonObject.getString("status").equals("true")) {
					firebaseAnalytics.setCurrentScreen((Activity) ctx, "History_ Clicked_CancelAppt",
							"History_ Clicked_CancelAppt");
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					// The reply text is read from "msg", falling back to "message" when that key
					// is absent.
					try {
						builder.setMessage(jsonObject.getString("msg"));
					} catch (Exception e) {
						builder.setMessage(jsonObject.getString("message"));
					}
					builder.setCancelable(false);
					builder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();

									// Reloads so the cancelled appointment leaves the list.
									new DownloadAppointments().execute();

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					try {
						Utils.showIosAlert((Activity) ctx, "", jsonObject.getString("msg"));
					} catch (Exception e) {
						Utils.showIosAlert((Activity) ctx, "", jsonObject.getString("message"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Plain message dialog whose OK button only dismisses it.
	 */
	public void showAlert(String msg) {
		final AlertDialog.Builder dialog;

		dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);
		dialog.setNeutralButton("OK", null);

		final AlertDialog descAlert = dialog.create();
		descAlert.show();
	}

	/**
	 * Overload that opens the given activity only when NetworkGlobals reports a connection, and
	 * otherwise asks the user to check it.
	 */
	void startActivity(Class activity) {
		if (NetworkGlobals.haveInternet(this)) {
			startActivity(new Intent(this, activity));
		} else {
			Utils.showIosAlert(this, "", "Please check your internet connection.");
		}
	}

}
