package com.fenvarix.charlespenzon.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

/**
 * The loyalty card: validates a purchase in LoyaltyAuth and shows the outcome. Holds the member's
 * id and LoyaltyAuth's last punch reply. A device that has not joined yet is sent to LoyaltyRegister.
 */
public class LoyaltyMain extends Activity {

	private static final int AUTH_REQUEST = 1;

	/** The member's user_id from SharedPreferences "loyalty" (saved by the loyalty registration). */
	public static String userid = "";
	/** LoyaltyAuth's last punch reply: "1" when the card is full. */
	public static String punch_equal = "";
	public static String punch_update_status = "";
	public static String punch_update_msg = "";
	public static String lottery_message = "";

	TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userid = getSharedPreferences("loyalty", MODE_PRIVATE).getString("user_id", "");
		if (userid.trim().length() == 0) {
			startActivity(new Intent(this, LoyaltyRegister.class));
			finish();
			return;
		}

		setContentView(R.layout.loyalty_main);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "LOYALTY");
		status = (TextView) findViewById(R.id.status);

		((Button) findViewById(R.id.validate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoyaltyMain.this, LoyaltyAuth.class), AUTH_REQUEST);
			}
		});
	}

	/** LoyaltyAuth returns "1" when the punch filled the card and "2" for an ordinary punch. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != AUTH_REQUEST || resultCode != RESULT_OK || data == null)
			return;
		String result = data.getStringExtra("result");
		if ("1".equals(result)) {
			String msg = punch_update_msg;
			if (lottery_message != null && lottery_message.trim().length() > 0)
				msg = msg + "\n" + lottery_message;
			status.setText(msg);
			Utils.showIosAlert(this, "Congratulations!", msg);
		} else if ("2".equals(result)) {
			status.setText(punch_update_msg);
		}
	}
}
