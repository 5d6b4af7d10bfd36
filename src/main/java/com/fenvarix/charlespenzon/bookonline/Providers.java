/*
 * A bean for one professional with string getters and setters. Values are stored as given, without
 * checks.
 */
package com.fenvarix.charlespenzon.bookonline;

/**
 * One professional offering the chosen service; url is the photo's address.
 */
public class Providers {

    /**
     * The employee id is kept as a string and is not parsed here.
     */
    private String employee_iid;
    private String firstname;
    private String lastname;
    private String url;

    public String getEmployee_iid() {
        return employee_iid;
    }

    public void setEmployee_iid(String employee_iid) {
        this.employee_iid = employee_iid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
