package com.fenvarix.charlespenzon.integration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.appointments.AppointmentList;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;

/**
 * Forwards the confirmed-appointments button to BookLogin and the pending-requests button to
 * AppointmentList.
 */
public class CheckAllAppts extends Activity implements View.OnClickListener{
	Button pendingRequest,confirmedappts;
	/**
	 * No click listeners are attached here, so onClick only runs if the layout wires this activity
	 * to the buttons.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrationenabledornot);
		Header header=(Header)findViewById(R.id.header);
		header.setActivityAndTitle(this, "CHECK APPT");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{ 
		case R.id.confirmedappts:
			millenniumAppt();
			break;
		case R.id.pendingrequest:
			checkAppt();
			break;	
		default:
			break;
		}

	}
	void checkAppt()
	{
		// Static flag that AppointmentList reads when it starts, so it has to be set before the
		// intent is sent.
		AppointmentList.shouldShowAlert=1;
		Intent in = new Intent(this,AppointmentList.class);
		startActivity(in);
	}
	void millenniumAppt()
	{
		// No LOGIN_TYPE of its own (0): after sign-in BookLogin offers the View History menu,
		// confirmed or past appointments, instead of the screen an earlier flow asked for.
		Globals.LOGIN_TYPE = 0;
		Intent in = new Intent(this,BookLogin.class);
		startActivity(in);
		
	}

}
