/*
 * Callback that receives a service's raw response string.
 */
package com.fenvarix.charlespenzon.wacclientlib.interfaces;

public interface ServiceResponseListener {
    public void onServiceResponse(String result);
}
