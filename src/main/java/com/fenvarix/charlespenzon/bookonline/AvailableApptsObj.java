/*
 * A mutable record that holds every field of one opening slot as the server's raw string. Setters
 * store values as given and getters return them unchanged. Nothing is parsed, converted or
 * validated, so the class has no invariants of its own.
 */
package com.fenvarix.charlespenzon.bookonline;

/**
 * One service slot of an opening from the availability scan; all values are the server's
 * strings. cday (the day name) is read directly by the booking screens.
 */
public class AvailableApptsObj {

    /**
     * This field is package-private, and the class has a setter for it but no getter. Code outside
     * the bookonline package can therefore set the day name but not read it.
     */
    String cday;
    /**
     * Start and finish times stay in the server's text form. Nothing here parses them, compares
     * them or checks that the finish comes after the start.
     */
    private String cmfinishtime;
    private String cmstarttime;
    private String ddate;
    private String employee;
    private String iappttype;
    /**
     * The employee id is kept as a string, like every other id in this record.
     */
    private String iempid;
    private String igenderid;
    private String iresourceid;
    private String iservid;
    private String nchoiceno;
    /**
     * The lengths, the gap and the price are numbers carried as strings. Any arithmetic on them
     * needs a parse first, and a field that was never set is still null.
     */
    private String nfinishlen;
    private String ngaplen;
    private String nprice;
    private String nstartlen;
    private String service;

    public void setCday(String cday) {
        this.cday = cday;
    }

    public String getCmfinishtime() {
        return cmfinishtime;
    }

    public void setCmfinishtime(String cmfinishtime) {
        this.cmfinishtime = cmfinishtime;
    }

    public String getCmstarttime() {
        return cmstarttime;
    }

    public void setCmstarttime(String cmstarttime) {
        this.cmstarttime = cmstarttime;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getIappttype() {
        return iappttype;
    }

    public void setIappttype(String iappttype) {
        this.iappttype = iappttype;
    }

    public String getIempid() {
        return iempid;
    }

    public void setIempid(String iempid) {
        this.iempid = iempid;
    }

    public String getIgenderid() {
        return igenderid;
    }

    public void setIgenderid(String igenderid) {
        this.igenderid = igenderid;
    }

    public String getIresourceid() {
        return iresourceid;
    }

    public void setIresourceid(String iresourceid) {
        this.iresourceid = iresourceid;
    }

    public void setIservid(String iservid) {
        this.iservid = iservid;
    }

    public void setNchoiceno(String nchoiceno) {
        this.nchoiceno = nchoiceno;
    }

    public String getNfinishlen() {
        return nfinishlen;
    }

    public void setNfinishlen(String nfinishlen) {
        this.nfinishlen = nfinishlen;
    }

    public String getNgaplen() {
        return ngaplen;
    }

    public void setNgaplen(String ngaplen) {
        this.ngaplen = ngaplen;
    }

    public String getNprice() {
        return nprice;
    }

    public void setNprice(String nprice) {
        this.nprice = nprice;
    }

    public String getNstartlen() {
        return nstartlen;
    }

    public void setNstartlen(String nstartlen) {
        this.nstartlen = nstartlen;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
