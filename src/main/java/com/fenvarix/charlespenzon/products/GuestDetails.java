package com.fenvarix.charlespenzon.products;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

/**
 * The guest details screen the login screens open for Globals.LOGIN_TYPE 4 and 5. Nothing in the
 * app describes its contents, so it shows only its title.
 */
public class GuestDetails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_details);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Guest details");
	}
}
