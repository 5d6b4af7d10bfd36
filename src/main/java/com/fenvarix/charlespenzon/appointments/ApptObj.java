/*
 * A plain holder for one appointment's text fields, with a getter and setter per field and no
 * logic. Every field starts null and is stored exactly as given, with no trimming or checks.
 */
package com.fenvarix.charlespenzon.appointments;

/**
 * One appointment request of this device, as listed by AppointmentList and shown by Reservation
 * for editing or viewing. apptDate is "MM/dd/yyyy hh:mm a"; status is the salon's (e.g.
 * "pending", "confirmed").
 */
public class ApptObj {

    private String apptId;
    private String name;
    private String email;
    private String phone;
    private String service;
    private String addlInfo;
    private String serviceProviders;
    /**
     * This is kept as text, not as a Date. Nothing here parses it, so a value in another pattern
     * is stored as it is and only fails where some reader parses it.
     */
    private String apptDate;
    /**
     * Any string is accepted. The values named in the class comment are examples and are not
     * enforced here.
     */
    private String status;

    public String getApptId() {
        return apptId;
    }

    public void setApptId(String apptId) {
        this.apptId = apptId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getAddlInfo() {
        return addlInfo;
    }

    public void setAddlInfo(String addlInfo) {
        this.addlInfo = addlInfo;
    }

    public String getServiceProviders() {
        return serviceProviders;
    }

    public void setServiceProviders(String serviceProviders) {
        this.serviceProviders = serviceProviders;
    }

    public String getApptDate() {
        return apptDate;
    }

    public void setApptDate(String apptDate) {
        this.apptDate = apptDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
