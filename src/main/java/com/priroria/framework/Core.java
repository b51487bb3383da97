/*
 * Keeps the login session in the application's settings and starts the screens and push
 * registration around it. logInWithToken writes token, mail, id and login time, then starts
 * RegistrationIntentService with "register" true; logout blanks the token and starts the service
 * with false. Every method is static and reaches settings through the application context, so the
 * application must implement IApplication.
 */
package com.priroria.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.priroria.framework.gcm.RegistrationIntentService;
import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.interfaces.IApplication;

/**
 * Session handling shared by the screens: logging in and out, and opening the login and gym
 * screens.
 */
public class Core {
    public static final boolean DEBUG = false;

    /**
     * Used while no gym, and so no gym colour, is chosen.
     */
    public static final String DEFAULT_COLOR = "#F0A830";

    /**
     * Falls back to DEFAULT_COLOR when the stored value is empty; getValue must not return null
     * here, since isEmpty is called on its result.
     */
    public static String getColor(BaseSettings settings, String key) {
        String color = settings.getValue(key);
        return color.isEmpty() ? DEFAULT_COLOR : color;
    }

    public static void logInWithToken(Activity activity, String token, String userName, int userId) {
        Settings settings = getSettings(activity);
        settings.setValue("user_token", token);
        settings.setValue("user_mail", userName);
        settings.setInt("user_id", userId);
        settings.setValue("user_login_time", DateHelper.getDateTime());
        startRegistration(activity, true);
    }

    public static void logout(Context context) {
        // Only the token is blanked; mail, id and the chosen gym stay stored, and an empty token
        // is what the tests treat as logged out.
        getSettings(context).setValue("user_token", "");
        startRegistration(context, false);
    }

    public static void presentLoginScreenView(Context context, Class<?> loginActivity) {
        present(context, loginActivity);
    }

    public static void presentGymsScreenView(Context context, Class<?> gymsActivity) {
        present(context, gymsActivity);
    }

    private static void present(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Settings getSettings(Context context) {
        // Throws ClassCastException if the application does not implement IApplication.
        return ((IApplication) context.getApplicationContext()).getSettings();
    }

    private static void startRegistration(Context context, boolean register) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("register", register);
        context.startService(intent);
    }
}
