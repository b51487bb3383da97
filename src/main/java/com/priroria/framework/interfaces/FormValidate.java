/*
 * Single-method contract for forms that report whether their current input is valid.
 */
package com.priroria.framework.interfaces;

public interface FormValidate {
    public boolean validate();
}
