/*
 * Runs GCM registration or unregistration on the IntentService worker thread, chosen by the
 * boolean "register" extra. Registering reuses the token kept in default SharedPreferences unless
 * the caller flags "tokenRefreshed" or the stored token is empty; it then saves the token and a
 * REG_SUCCESS flag. Unregistering deletes the instance token and clears the preferences. Either
 * way it ends with a local "REGISTRATION_COMPLETE" broadcast that echoes the register flag and
 * carries a prefix telling fresh tokens from reused ones.
 */
package com.priroria.framework.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.priroria.budlepsi.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.Random;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    SharedPreferences sharedPreferences;

    private static final int MAX_ATTEMPTS = 10;
    private static final int BACKOFF_MILLI_SECONDS = 500;
    private static final Random random = new Random();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent registrationComplete = new Intent("REGISTRATION_COMPLETE");

        //intent prefix
        registrationComplete.putExtra("prefix", "");

        //token
        String token = sharedPreferences.getString("" , "");

        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // A missing "register" extra reads as false, so such an intent unregisters.
            if (!intent.getExtras().getBoolean("register")) {
                // Unregister
                instanceID.deleteToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                // clear() removes every key in the default preferences, not just the token, and
                // that includes REG_SUCCESS.
                sharedPreferences.edit().clear().apply();
            } else {
                // Register: fetch a new token when refreshed or none is stored
                if (intent.getExtras().getBoolean("tokenRefreshed") || token.equals("")) {
                    token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    registrationComplete.putExtra("prefix", "Fresh Token:\n");

                } else {
                    //use existing token
                    registrationComplete.putExtra("prefix", "Old Token:\n");
                }
                Log.i(TAG, "GCM Registration Token obtained.");

                //local store of token
                sharedPreferences.edit().putString("", token).apply();
                sharedPreferences.edit().putBoolean("REG_SUCCESS", true).apply();
            }
        } catch (Exception e) {
            // Any failure from the InstanceID calls lands here: REG_SUCCESS becomes false, and the
            // broadcast below is still sent.
            sharedPreferences.edit().putBoolean("REG_SUCCESS", false).apply();

            Log.d(TAG, "Registration service failed.", e);
        }


        if (intent.getExtras().getBoolean("register")) {
            registrationComplete.putExtra("register", true);
        } else {
            registrationComplete.putExtra("register", false);
        }

        // LocalBroadcastManager delivers only to receivers registered inside this app's process
        // for REGISTRATION_COMPLETE.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }




}
