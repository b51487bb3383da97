/*
 * Collects the six registration fields and checks them on the device before any request is made;
 * the Context given at construction is used only to read the error texts that validate stores.
 */
package com.priroria.framework.forms;

import android.content.Context;

import com.priroria.budlepsi.R;

/**
 * The registration screen's fields. validate() needs every field filled and both passwords equal;
 * getErrorMessage() then tells what failed.
 */
public class RegistrationForm extends Form {
    private Context context;
    private String email;
    private String password;
    private String password2;
    private String firstName;
    private String lastName;
    private String telephone;
    private String errorMessage = "";

    public RegistrationForm(Context context) {
        this.context = context;
    }

    @Override
    public boolean validate() {
        // Fields are checked in this order and the first null or empty one ends the check; a field
        // holding only spaces is not empty and passes.
        for (String field : new String[]{email, password, password2, firstName, lastName, telephone}) {
            if (field == null || field.isEmpty()) {
                errorMessage = context.getString(R.string.register_form_empty);
                return false;
            }
        }
        // Reached only when every field is non-null, so equals cannot throw; "abc1" against "abc2"
        // fails here.
        if (!password.equals(password2)) {
            errorMessage = context.getString(R.string.register_form_passwords);
            return false;
        }
        // Cleared on success so the message of an earlier failed call does not linger.
        errorMessage = "";
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
