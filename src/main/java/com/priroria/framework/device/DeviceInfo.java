/*
 * Answers questions about the installed app, the network and the display from the Context given at
 * construction.
 */
package com.priroria.framework.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * The app's version and name, the network state and the screen size of this device.
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * The version code, a whole number, as text.
     */
    public String getAppVersion() {
        // Reads versionCode from the package info of this app's own package; "0" covers the case
        // where the package manager cannot find it.
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline just like a network that exists
        // but is not connected.
        return network != null && network.isConnected();
    }

    public int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the activity's default display, so widths and heights are in
        // pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
