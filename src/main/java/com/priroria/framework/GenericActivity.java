/*
 * Gives each screen the application-wide settings, API connection and calendar, one reusable
 * blocking progress dialog, long toasts and a login guard. Requests report back through
 * handleResponse, which does nothing here, so a subclass overrides it to act on the answers it
 * cares about. checkPermission sends the user to LoginActivity through Core when User.isLogged
 * finds no login.
 */
package com.priroria.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.helpers.CalendarHelper;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.interfaces.ApiResponse;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.models.User;
import com.priroria.framework.tasks.RequestTask;

/**
 * Base of the app's screens: the application's settings, connection and calendar, a loading
 * dialog, toasts, and the answers of its requests (RequestTask calls handleResponse on the UI
 * thread).
 */
public class GenericActivity extends Activity implements ApiResponse {
    /**
     * Created on the first showLoadingDialog and reused after that; null until then.
     */
    private ProgressDialog loadingDialog;

    private IApplication getApp() {
        return (IApplication) getApplication();
    }

    public Settings getSettings() {
        return getApp().getSettings();
    }

    public ApiConnectionHelper getConnection() {
        return getApp().getConnection();
    }

    public CalendarHelper getCalendar() {
        return getApp().getCalendar();
    }

    public DeviceInfo getDevice() {
        // A new DeviceInfo on each call, bound to this activity.
        return new DeviceInfo(this);
    }

    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so the back key cannot dismiss it; only hideLoadingDialog closes it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void handleResponse(String responseJson, int statusCode, RequestTask request) {
    }

    /**
     * Sends a visitor who is not logged in to the login screen.
     */
    public void checkPermission() {
        if (User.isLogged(getSettings()) == null) {
            Core.presentLoginScreenView(this, LoginActivity.class);
        }
    }
}
