/*
 * String prefixes for labelling logged request URLs, parameters and responses, plus int codes from
 * 1007 to 1013. Each code is distinct, so any of them can serve as a selector or request code
 * without clashing with the others.
 */
package com.fenvarix.charlespenzon.wacclientlib.constants;

public class Constants
{

    public static final String REQUEST_URL = "RequestUrl : ";
    public static final String REQUEST_PARAMS = "RequestParams : ";
    public static final String RESPONSE = "Response : ";


    public static final int AUTH_NET_CONST = 1007;
    public static final int PAYPAL_CONST = 1008;
    public static final int CPAY_CONST = 1009;

    public static final int TEST_CONST = 1010;
    public static final int PRODUCTION_CONST = 1011;

    public static final int BLUEFIN_CONST = 1012;

    public static final int STRIPE_CONST = 1013;
}
