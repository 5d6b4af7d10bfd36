/*
 * Holds a single integer request code with the value 500.
 */
package com.fenvarix.charlespenzon.constants;

public class RequestCodes {

    public static final int _500 = 500;
}
