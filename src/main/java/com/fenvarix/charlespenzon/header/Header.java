package com.fenvarix.charlespenzon.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;

/**
 * Title bar at the top of a screen (res/layout/header.xml): the abt_info image on the left, the
 * title, and a right-hand text that screens may use as an extra control (it is visible, and empty,
 * by default). setActivityAndTitle sets the title and makes abt_info go back: a tap finishes the
 * activity. Screens that need no back control hide abt_info themselves (Hours, CheckGiftcardBalance).
 */
public class Header extends LinearLayout {

    private ImageView backImage;
    private TextView titleText;
    private TextView rightText;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.header, this, true);
        backImage = (ImageView) findViewById(R.id.abt_info);
        titleText = (TextView) findViewById(R.id.header_title_text);
        rightText = (TextView) findViewById(R.id.header_right_text);
    }

    public void setActivityAndTitle(final Activity activity, String title) {
        titleText.setText(title);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public TextView getRightTextView() {
        return rightText;
    }
}
