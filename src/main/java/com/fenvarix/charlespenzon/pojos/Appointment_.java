/*
 * Element type of Appointment.appointments. Nothing in the app reads an element's fields, so the
 * class declares none; Gson fills an empty instance per array entry.
 */
package com.fenvarix.charlespenzon.pojos;

public class Appointment_ {
}
