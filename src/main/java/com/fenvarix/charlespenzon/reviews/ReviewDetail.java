package com.fenvarix.charlespenzon.reviews;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

/**
 * Target of a review message (push or message type "1"). Nothing describes more than its name, so
 * it shows the title bar only.
 */
public class ReviewDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_detail);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Reviews");
    }
}
