// Stand-in for Google's instance ID service: getToken makes a random push token and keeps it
// until deleteToken drops it.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private String token;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (token == null) {
            token = authorizedEntity + ":" + scope + ":" + UUID.randomUUID();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        token = null;
    }
}
