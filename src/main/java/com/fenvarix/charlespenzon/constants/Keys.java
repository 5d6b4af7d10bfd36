/*
 * Holds static string keys for extras and stored values (client, salon, customer, contact details,
 * policy and geofence flags), one request code and a launch-date key. Nothing here is computed;
 * callers read these values directly.
 */
package com.fenvarix.charlespenzon.constants;

public class Keys {

    public static final String ApiKey = "YOUR_API_KEY";
    public static final String Lat = "";
    public static final String Lon = "";
    public static final String Address = "address";

    public static final String CLIENT_ID = "client_id";
    public static final String SALON_ID = "salon_id";
    public static final String SLC_ID = "slc_id";
    public static final String CUSTOMER_ID = "customer_id";
    /**
     * An activity result code; the value 1 only has to differ from the other request codes used by
     * the same caller.
     */
    public static final int REQUEST_APPT_REFRESH = 1;

    public static final String LAST_LAUNCH_DATE_CHECKIN_BEACON = "LAST_LAUNCH_DATE_CHECKIN_BEACON";

    public static final String SPECIAL_GEOFENCE = "specialGeofence";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String policy_alert_message = "policy_alert_message";

    /**
     * Keys for contact and profile fields, kept together.
     */
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String IMAGE = "image";
}
