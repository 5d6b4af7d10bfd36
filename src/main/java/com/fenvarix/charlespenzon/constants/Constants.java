/*
 * Holds constants shared across the app: intent extra keys, check-in type names, log labels, a
 * separator for service names and a set of integer codes. All of them are static finals except the
 * `bundle` field, which belongs to each instance.
 */
package com.fenvarix.charlespenzon.constants;

import android.os.Bundle;

public class Constants {

    public static final String _22740 = "22740";

    public static final String _22741 = "22741";

    /**
     * Seven distinct integer codes from 1007 to 1013, so an equality check against any one of them
     * picks out exactly one entry.
     */
    public static final int PRODUCTION_CONST = 1011;
    public static final int TEST_CONST = 1010;
    public static final int BLUEFIN_CONST = 1012;
    public static final int CPAY_CONST = 1009;
    public static final int PAYPAL_CONST = 1008;
    public static final int AUTH_NET_CONST = 1007;
    public static final int STRIPE_CONST = 1013;
    public static final String UNIQUE_ADDRESS = "uniqueAddress";

    public static final String _11720 = "11720";
    public static final String SERVICE_NAMES_DELIMITER = ";";
    public static final String DOT_PUSHPOPS = ".pushpops";
    public static final String GOTO_SPECIALS = "GOTO_SPECIALS";

    /**
     * Each label ends in ": " so that a value can be appended straight after it.
     */
    public static final String REQUEST_URL = "RequestUrl : ";
    public static final String REQUEST_PARAMS = "RequestParams : ";
    public static final String RESPONSE = "Response : ";

    /**
     * Instance field, not static, so each Constants object has its own Bundle, and it starts as
     * null.
     */
    public Bundle bundle;

    /**
     * Interface fields are implicitly public static final, so these work as plain string
     * constants.
     */
    public interface IntentKeys {
        String SHOW_CHECK_IN = "SHOW_CHECK_IN";
        String MENU_ID = "menu_id";
        String SLC_ID = "slc_id";
        String TITLE = "title";
        String SERVICE_NAME = "service_name";
        String SHOW_SUB_FOOTER = "show_sub_footer";
        String FROM_TEAM_MENU = "fromTeamMenu";
        String FROM_STAFF = "fromStaff";
        String FROM_CHECK_IN = "fromCheckIn";
    }

    public interface CheckInTypes {
        String GEO = "geo";
        String BEACON = "beacon";
        String MANUAL = "manual";
    }

}
