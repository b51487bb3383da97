// Stand-in for the Facebook sign-in SDK, which can't be had here: authorize() completes at once
// with a stand-in access token; AsyncFacebookRunner answers "me" with the stand-in account;
// accountOf() tells the API stand-in, as Facebook tells a server, whose account a token is.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {
    static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>(); // access token -> account id

    private String appId;
    private String accessToken;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = appId + "-" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    String getAccessToken() {
        return accessToken;
    }

    public static String accountOf(String accessToken) {
        return accessToken == null ? null : ACCOUNTS.get(accessToken);
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        return "true";
    }
}
