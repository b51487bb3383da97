// Stand-in for the Facebook SDK's request runner: "me" answers the stand-in account, whose fields
// come from the system properties facebook.id, facebook.email, facebook.first_name and
// facebook.last_name (plain defaults otherwise).
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    private Facebook facebook;

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /**
     * Answers at once on the caller's thread from system properties, and only for "me". The
     * Facebook SDK queries the Graph API on a background thread.
     */
    public void request(String graphPath, Bundle parameters, RequestListener listener) {
        if (facebook.getAccessToken() == null || !"me".equals(graphPath)) {
            listener.onFacebookError(new FacebookError("Not signed in or unknown path: " + graphPath), null);
            return;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", System.getProperty("facebook.id", "100000000000042"));
            me.put("email", System.getProperty("facebook.email", "jan.facebook@example.com"));
            me.put("first_name", System.getProperty("facebook.first_name", "Jan"));
            me.put("last_name", System.getProperty("facebook.last_name", "Kral"));
            Facebook.ACCOUNTS.put(facebook.getAccessToken(), me.getString("id"));
            listener.onComplete(me.toString(), null);
        } catch (JSONException e) {
            listener.onFacebookError(new FacebookError(e.getMessage()), null);
        }
    }
}
