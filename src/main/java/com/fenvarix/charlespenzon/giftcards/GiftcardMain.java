/*
 * Acts as the gift card menu. It titles the header "GIFTCARDS" and wires four image buttons, each
 * starting one screen: giving a card (GiftcardGive1), adding a code (GiftcardAdd), listing saved
 * cards (GiftcardMy) and the FAQ (GiftcardFAQ). The menu keeps no state of its own; each tap opens
 * the target activity on top of it.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

public class GiftcardMain extends Activity {

	ImageButton give, add, my, faq;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		ctx = this;
		setContentView(R.layout.giftcard_main);

		Header header = (Header) findViewById(R.id.header);

		header.setActivityAndTitle(this, "GIFTCARDS");

		give = (ImageButton) findViewById(R.id.giftcard_give);
		add = (ImageButton) findViewById(R.id.giftcard_add);
		my = (ImageButton) findViewById(R.id.giftcard_my);
		faq = (ImageButton) findViewById(R.id.giftcard_faq);

		give.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(GiftcardMain.this, GiftcardGive1.class);
				startActivity(i);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(GiftcardMain.this, GiftcardAdd.class);
				startActivity(i);
			}
		});
		my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(GiftcardMain.this, GiftcardMy.class);
				startActivity(i);
			}
		});
		faq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ctx holds this activity, so this intent uses the same context as the others
				// built with GiftcardMain.this.
				Intent i = new Intent(ctx, GiftcardFAQ.class);
				startActivity(i);
			}
		});
	}
}
