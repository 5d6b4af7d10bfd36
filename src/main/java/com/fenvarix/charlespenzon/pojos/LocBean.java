/*
 * Serializable holder of one salon location's string fields, so a whole instance can travel in an
 * Intent extra or Bundle.
 */
package com.fenvarix.charlespenzon.pojos;

import java.io.Serializable;

public class LocBean implements Serializable {
    public String id;
    public String salonid;
    public String address;
    public String lat;
    public String log;
    public String salonename;
}
