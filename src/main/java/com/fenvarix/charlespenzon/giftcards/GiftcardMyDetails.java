/*
 * Shows one gift card's code, value, sender name and message, all read from the static giftcardObj
 * when the screen is created.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;

public class GiftcardMyDetails extends Activity {
    TextView tvtitle, tvcontent;
    Button email;
    /**
     * A static handoff: GiftcardMy assigns it just before startActivity, and it keeps the last
     * card opened until it is assigned again.
     */
    static GiftcardObj giftcardObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_cell_details);
        // Set by GiftcardMy; null when the process was restarted, then the list is shown again.
        if (giftcardObj == null) {
            finish();
            return;
        }
        ((TextView) this.findViewById(R.id.voucher)).setText(giftcardObj.getVoucherCode());
        ((TextView) this.findViewById(R.id.value)).setText("Value: $ " + giftcardObj.getVoucherValue());
        ((TextView) this.findViewById(R.id.from)).setText("From: " + giftcardObj.getFromName());
        ((TextView) this.findViewById(R.id.message)).setText("Message: " + giftcardObj.getMessage());
    }
}
