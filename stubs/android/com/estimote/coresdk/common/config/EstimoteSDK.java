package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Stand-in for the Estimote beacon SDK's configuration entry point, which no registry serves: it
 * only keeps the application context and the app id/token; there is no cloud to talk to.
 */
public class EstimoteSDK {

    private static Context appContext;
    private static String appId;
    private static String appToken;

    public static void initialize(Context context, String applicationId, String applicationToken) {
        appContext = context.getApplicationContext();
        appId = applicationId;
        appToken = applicationToken;
    }
}
