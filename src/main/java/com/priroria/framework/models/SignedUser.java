package com.priroria.framework.models;

/**
 * A row of the signed users list.
 */
public class SignedUser {
    private String name;
    private String surname;

    public SignedUser(String name, String surname) {
        this.name = name;
        this.surname = surname;
    }

    public String getFullName() {
        return name + " " + surname;
    }
}
