/*
 * Gson model for one location's appointments: a location name and a list of Appointment_ entries,
 * each bound to its JSON key.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Appointment {

    @SerializedName("locationName")
    @Expose
    private String locationName;
    /**
     * Starts as null, so a response without "appointments" leaves null here rather than an empty
     * list.
     */
    @SerializedName("appointments")
    @Expose
    private List<Appointment_> appointments = null;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public List<Appointment_> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Appointment_> appointments) {
        this.appointments = appointments;
    }

    /**
     * ToStringBuilder prints both fields by name, and the list is rendered through each element's
     * own toString.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("locationName", locationName).append("appointments", appointments).toString();
    }

}
