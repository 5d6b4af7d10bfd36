/*
 * Gson model for one salon's data (Globals.ALL_SALON_DATA_HomeFooter + "/" + salon id): its
 * coordinates and address, bound to the same snake_case keys as the location list and Hours use.
 * Coordinates stay strings; DirectionsHome parses them.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllsalonInfoVo {

    @SerializedName("salon_latitude")
    @Expose
    private String salonLatitude;

    @SerializedName("salon_longitude")
    @Expose
    private String salonLongitude;

    @SerializedName("salon_address")
    @Expose
    private String salonAddress;

    public String getSalonLatitude() {
        return salonLatitude;
    }

    public String getSalonLongitude() {
        return salonLongitude;
    }

    public String getSalonAddress() {
        return salonAddress;
    }
}
