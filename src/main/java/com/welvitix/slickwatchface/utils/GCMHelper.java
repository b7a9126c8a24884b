/*
 * Registers the device for Google Cloud Messaging push and keeps the registration ID in shared
 * preferences. setUpPushService, called with an Activity, needs network and Google Play Services.
 * It then reuses an ID from retrieveRegistrationId or, if none is valid, starts
 * registerInBackground. That background task registers with GCM, hands the ID to the backend
 * through RequestUtils, and only then stores the ID with an app version of 9000. The static gcm
 * and regid fields are shared by the calling thread and that background task.
 */
package com.welvitix.slickwatchface.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvitix.slickwatchface.RequestUtils;
import com.welvitix.slickwatchface.WatchfaceApplication;

import java.io.IOException;

public class GCMHelper {
    private static final String TAG = "GCMHelper";
    /**
     * Request code handed to the Play Services error dialog, which uses it when it starts the
     * resolution activity for a result.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static GoogleCloudMessaging gcm;
    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Last known registration ID: set by setUpPushService from storage, then overwritten by the
     * background task before sendRegistrationIdToBackend reads it.
     */
    private static String regid = "";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    public static String retrieveRegistrationId() {
        String registrationId = SharedPreferencesUtils.sharedInstance().getInfo(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored registration ID is discarded when the stored app version differs.
        int registeredVersion = SharedPreferencesUtils.sharedInstance().getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        // Must equal the appVersion written by storeRegistrationId; a missing version reads as
        // Integer.MIN_VALUE and so never matches, which forces a new registration.
        int currentVersion = 9000;
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static void setUpPushService(Activity context) {
        // Without network the method returns silently, so no registration is tried until it is
        // called again.
        if (ConnectionUtils.isNetworkAvailable(context)) {
            if (checkPlayServices(context)) {
                gcm = GoogleCloudMessaging.getInstance(WatchfaceApplication.getContext());
                regid = retrieveRegistrationId();

                // A valid stored ID is reused as is and is not sent to the backend again.
                if (regid.isEmpty()) {
                    registerInBackground();
                }
            } else {
                Log.i(TAG, "No valid Google Play Services APK found.");
            }
        }
    }

    public static boolean checkPlayServices(Activity activityContext) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(WatchfaceApplication.getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            // Both failure branches return false: recoverable errors show the Play Services dialog
            // on the Activity, and the others show an alert.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activityContext,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                AlertUtils.alert(activityContext, "Error", "This device doesn't support Google Play Service to run this apps");
            }
            return false;
        }
        return true;
    }

    private static void storeRegistrationId(String regId) {
        int appVersion = 9000;
        SharedPreferencesUtils.sharedInstance().saveInfo(PROPERTY_REG_ID, regId);
        // The version is stored as text, and getInt later parses it back, e.g. "9000" to 9000.
        SharedPreferencesUtils.sharedInstance().saveInfo(PROPERTY_APP_VERSION, String.valueOf(appVersion));
    }

    private static void registerInBackground() {
        // The register call blocks on the network, so it runs on an AsyncTask worker thread rather
        // than the caller's.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(WatchfaceApplication.getContext());
                    }
                    // On IOException nothing is sent or stored, so the next setUpPushService finds
                    // no ID and tries again.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    // register the device ID with the backend
                    sendRegistrationIdToBackend();
                    // The ID is saved only after sendRegistrationIdToBackend returns, so a stored
                    // ID means the backend call was already made.
                    storeRegistrationId(regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    private static void sendRegistrationIdToBackend() {
        RequestUtils.sharedUtils().registerServicePush(regid);
    }
}
