/*
 * Declares a list screen whose creation runs only the base class setup and adds no views or data.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.ListActivity;
import android.os.Bundle;

public class GiftcardImages extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
