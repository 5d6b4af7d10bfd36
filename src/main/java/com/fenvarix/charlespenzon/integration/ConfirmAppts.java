package com.fenvarix.charlespenzon.integration;

/**
 * The signed-in client's confirmed (upcoming) appointments: MillList's upcoming list, which loads
 * the client's appointments into MillList.jsonString and shows them with MillList's rows, cancel,
 * reschedule and add-to-calendar.
 */
public class ConfirmAppts extends MillList {

	/** The signed-in client's ids, as returned by the login reply. */
	public static int clientId;
	public static String client_slcid = "";

	/** True when the appointment type is "mill" or "biz". */
	public static boolean isMillorBiz;

	/** True when the last appointment list was not empty. */
	public static boolean hasAppointments;
}
