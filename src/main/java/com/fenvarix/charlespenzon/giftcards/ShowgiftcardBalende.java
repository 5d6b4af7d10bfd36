/*
 * Shows a gift card's balance, with a dollar sign in front, and its serial number. Both come from
 * static fields of CheckGiftcardBalance.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

public class ShowgiftcardBalende extends Activity {

	TextView balance,serial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbal);
        Header h = (Header) findViewById(R.id.header);
        h.setActivityAndTitle(this, "Gift Card Balance");
        balance = (TextView)findViewById(R.id.balance);
        serial = (TextView)findViewById(R.id.serial);
        
        // The values are read once here, so later changes to those fields do not update the
        // screen.
        balance.setText("$"+CheckGiftcardBalance.balance); 
        serial.setText(CheckGiftcardBalance.lserialnum);
        
	}

}
