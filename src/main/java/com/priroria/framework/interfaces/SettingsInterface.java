/*
 * Contract for typed key-value storage whose six methods have the same signatures as the string,
 * int and long getters and setters of Settings.
 */
package com.priroria.framework.interfaces;

public interface SettingsInterface {
    public Boolean setValue(String name, String value);

    public String getValue(String name);

    public Boolean setInt(String name, int value);

    public int getInt(String name);

    public Boolean setLong(String name, long value);

    public long getLong(String name);
}
