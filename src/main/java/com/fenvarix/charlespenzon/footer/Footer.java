package com.fenvarix.charlespenzon.footer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The footer of the inner screens: the same four actions as HomeFooter (social links, hours,
 * directions, call). setActivity, inherited, must be called before a button is tapped.
 */
public class Footer extends HomeFooter {

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
