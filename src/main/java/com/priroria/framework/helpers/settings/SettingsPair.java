package com.priroria.framework.helpers.settings;

/**
 * A setting's name and the value to store under it.
 */
public class SettingsPair<T> {
    private String name;
    private T value;

    public SettingsPair(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
