package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * First step of buying a gift card: choose its design (GiftcardImageList), look at it
 * (GiftcardPreview), then fill in the purchase form (GiftcardGive2). The design names come from the
 * "images" array of the gift card dropdown reply (the reply whose "faq" GiftcardFAQ shows).
 */
public class GiftcardGive1 extends Activity {

	/** Design image names offered by GiftcardImageList (each shown from Globals.URL_GIFTCARD_IMAGES). */
	public static Collection<String> imagesList = new ArrayList<String>();
	/** The stock design chosen; "" = the default card. */
	public static String selectedImageName = "";
	/** The user's own image; this screen offers none, so it stays "". */
	public static String userselectedImageName = "";

	ImageView design;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_give1);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "GIVE A GIFTCARD");

		selectedImageName = "";
		userselectedImageName = "";
		design = (ImageView) findViewById(R.id.selected_design);

		((Button) findViewById(R.id.choose_design)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GiftcardGive1.this, GiftcardImageList.class));
			}
		});
		((Button) findViewById(R.id.preview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GiftcardGive1.this, GiftcardPreview.class));
			}
		});
		((Button) findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GiftcardGive1.this, GiftcardGive2.class));
			}
		});

		new GetImages().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the design picked in GiftcardImageList.
		if (selectedImageName != null && selectedImageName.length() > 0) {
			design.setVisibility(View.VISIBLE);
			Picasso.get().load(Globals.URL_GIFTCARD_IMAGES + selectedImageName).into(design);
		} else {
			design.setVisibility(View.GONE);
		}
	}

	/** Loads the design names; with none (or no reply) the card gets the default design. */
	class GetImages extends AsyncTask<Void, Void, ArrayList<String>> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GiftcardGive1.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> names = new ArrayList<String>();
			String result = ServerMethod.getSourceCode(Globals.URL_GIFTCARD_DROPDOWN);
			try {
				JSONArray images = new JSONObject(result).getJSONArray("images");
				for (int i = 0; i < images.length(); i++) {
					String name = images.getString(i);
					if (name.trim().length() > 0)
						names.add(name.trim());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return names;
		}

		@Override
		protected void onPostExecute(ArrayList<String> names) {
			super.onPostExecute(names);
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			imagesList = names;
		}
	}
}
