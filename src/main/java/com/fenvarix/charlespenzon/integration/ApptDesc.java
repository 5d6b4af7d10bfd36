/*
 * Shows the service, time and provider of one appointment, taken from the static obj that the
 * opening screen must assign before starting this activity. The screen has a calendar button, but
 * it is hidden when the screen is built. Its click handler would open the platform's event editor
 * prefilled with the appointment.
 */
package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

public class ApptDesc extends Activity
{
	/**
	 * Set by the caller before launch; onCreate reads it with no null check, so it must be
	 * assigned first.
	 */
	static MillObj obj;
	TextView tv;
	Button addToCal;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apptdesc);
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "APPT INFO");

		tv = (TextView) findViewById(R.id.textView2);
		
		
		addToCal = (Button) findViewById(R.id.button1);
		tv.setText("Service : " + obj.apptService + "\n\nAppointment Time : "
				+ obj.apptDate + "\n\nService Provider : " + obj.empName);
		addToCal.setVisibility(View.GONE);
		addToCal.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Calendar event spans half an hour before and after the appointment time
				Intent calIntent = new Intent(Intent.ACTION_EDIT);
				// This MIME type marks a single calendar event, so a calendar app's edit screen
				// takes the intent.
				calIntent.setType("vnd.android.cursor.item/event");
				// 30 * 60 * 1000 = 1,800,000 ms, so an appointment at 10:00 gives an event from
				// 9:30 to 10:30.
				calIntent.putExtra("beginTime",
						obj.date.getTime() - (30 * 60 * 1000));
				calIntent.putExtra("allDay", false);
				calIntent.putExtra("endTime", obj.date.getTime()
						+ (30 * 60 * 1000));
				calIntent.putExtra("title", "Appointment of "+getResources().getString(R.string.app_name));
				calIntent.putExtra("description", obj.apptService);
				startActivity(calIntent);

			}
		});

	}

}
