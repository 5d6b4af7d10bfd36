package com.fenvarix.charlespenzon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.sourceforge.zbar.ImageScanner;

/**
 * Reads a barcode or QR code and returns its text to the caller as the String extra "code" with
 * RESULT_OK (GiftcardAdd, LoyaltyAuth). When no code is read it returns RESULT_CANCELED.
 */
public class ScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String code = new ImageScanner().scan();
		if (code != null && code.length() > 0) {
			Intent data = new Intent();
			data.putExtra("code", code);
			setResult(RESULT_OK, data);
		} else {
			Toast.makeText(this, "No code found.", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
