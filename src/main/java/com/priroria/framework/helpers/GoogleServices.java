package com.priroria.framework.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.priroria.framework.device.DeviceInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Class GoogleServices
 */
public class GoogleServices {


    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code passed to the error dialog, so the activity's result handling can recognise it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity c) {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For errors the user cannot resolve, no dialog is shown and the caller only gets
            // false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, c, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID or the app version has changed.
     */

    public static String getRegistrationId(Context context) {

        DeviceInfo device = new DeviceInfo(context);
        // local gcm settings
        final SharedPreferences prefs = getGCMPreferences(context);

        //get saved reg id from preferences
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        //  app version.
        if (registrationId.isEmpty()) {
            Log.i("app.example", "Registration not found.");
            return "";
        } else {
            // With MIN_VALUE as the default, an id saved without a version cannot match an
            // ordinary version code and is treated as stale.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            // getAppVersion must return a numeric string, or Integer.valueOf throws
            // NumberFormatException.
            int currentVersion = Integer.valueOf(device.getAppVersion());
            if (registeredVersion != currentVersion)
                return "";
        }
        return registrationId;

    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // This is the same default preferences file that RegistrationIntentService clears on
        // unregister, so that also removes the id and version stored here.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {

        DeviceInfo device = new DeviceInfo(context);
        final SharedPreferences prefs = getGCMPreferences(context);
        // The version is stored with the id so that getRegistrationId can detect an app update.
        int appVersion = Integer.valueOf(device.getAppVersion());
        Log.i("app.example", "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so both values are persisted before this returns.
        editor.commit();

    }
}
