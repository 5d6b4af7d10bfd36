package com.fenvarix.charlespenzon.integration;

import java.io.Serializable;
import java.util.Date;

/**
 * One client appointment as MillList parses it from the appointment lists. Passed to BookConfirm
 * as the Serializable extra "millObj" for a rebook or a reschedule, and read by ApptDesc.
 */
public class MillObj implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Server fields: appt_id, service, emp, ap_id, apd_id, staff_id, service_id, time, salon_id. */
	public String apptId, apptService, empName, ap_id, apd_id, staff_id, service_id, time, salonId;

	/** The date as shown, e.g. "14 Mar, 2024 03:30 PM" or "14 Mar, 2024" for a date-only entry. */
	public String apptDate;

	/** The salon address shown on the row. */
	public String location;

	/** The appointment's date and time. */
	public Date date;

	public MillObj() {
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStaff_id() {
		return staff_id;
	}

	public String getService_id() {
		return service_id;
	}

	public String getApptService() {
		return apptService;
	}

	public String getAp_id() {
		return ap_id;
	}

	public String getApd_id() {
		return apd_id;
	}
}
