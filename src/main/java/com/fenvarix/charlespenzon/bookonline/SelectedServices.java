/*
 * Pairs one chosen service with its professional as four strings. Values are stored unchecked and
 * default to null.
 */
package com.fenvarix.charlespenzon.bookonline;

/**
 * One service picked on BookOnline with its professional (employee id "0" = any professional).
 */
public class SelectedServices {

    private String serviceName;
    private String serviceId;
    /**
     * The value "0" is the sentinel for any professional described above. This class does not
     * enforce it.
     */
    private String employeeId;
    private String employeeName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }
}
