package com.fenvarix.charlespenzon.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvarix.charlespenzon.R;

/**
 * The footer of the inner screens (res/layout/footer.xml): the same four actions as HomeFooter
 * (social links, hours, directions, call), on that layout's buttons. setActivity, inherited, must be
 * called before a button is tapped.
 */
public class Footer extends HomeFooter {

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.footer, R.id.footer_social, R.id.footer_hours, R.id.footer_directions, R.id.footer_call);
    }
}
