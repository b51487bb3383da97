/*
 * Reads the stored login token and e-mail address from settings; isLogged returns the token
 * itself, or null when the stored token is an empty string.
 */
package com.priroria.framework.models;

import com.priroria.framework.BaseSettings;

public class User {
    public static String getUserToken(BaseSettings settings){
        return settings.getValue("user_token");
    }

    public static String isLogged(BaseSettings settings) {
        String token = getUserToken(settings);
        return  token.length() == 0 ? null : token;
    }

    public static String getUserMail(BaseSettings settings) {
        return settings.getValue("user_mail");
    }
}
