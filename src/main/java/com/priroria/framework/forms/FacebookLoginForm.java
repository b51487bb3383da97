/*
 * Holds the Facebook user id, access token, email and first and last name of a Facebook login as
 * plain fields set one by one; each stays null until its setter runs, and nothing here checks
 * them.
 */
package com.priroria.framework.forms;

/**
 * The Facebook profile and access token that a Facebook login sends.
 */
public class FacebookLoginForm {
    private String userId;
    private String accessToken;
    private String email;
    private String firstName;
    private String lastName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
