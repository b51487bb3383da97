/*
 * Plain holder for the typed login name and password; both stay null until set, and nothing here
 * validates them.
 */
package com.priroria.framework.forms;

/**
 * Name and password typed on the login screen.
 */
public class LoginForm {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
