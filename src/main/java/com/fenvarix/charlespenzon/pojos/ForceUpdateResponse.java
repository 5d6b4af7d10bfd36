/*
 * Holds the force-update reply as Gson reads it: a top-level status plus a nested Data block with
 * the update flag and the alert's title, message and store link. Any key missing from the reply
 * leaves its boolean false and its string null.
 */
package com.fenvarix.charlespenzon.pojos;

/**
 * Reply of the force-update check (Gson).
 */
public class ForceUpdateResponse {

    private boolean status;
    private Data data;

    public boolean getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean isForceUpdateRequired;
        private String alertTitle;
        private String alertMessage;
        private String storeUrl;

        public boolean isForceUpdateRequired() {
            return isForceUpdateRequired;
        }

        public String getAlertTitle() {
            return alertTitle;
        }

        public String getAlertMessage() {
            return alertMessage;
        }

        public String getStoreUrl() {
            return storeUrl;
        }
    }
}
