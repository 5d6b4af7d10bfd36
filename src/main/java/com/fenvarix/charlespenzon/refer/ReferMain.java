package com.fenvarix.charlespenzon.refer;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

/**
 * Refer-a-friend screen used when integration is off (push or message type "11"). Nothing
 * describes more than its name, so it shows the title bar only.
 */
public class ReferMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_main);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Refer a Friend");
    }
}
