/*
 * Pair whose value is an Integer, so setValues stores it with putInt rather than as text.
 */
package com.priroria.framework.helpers.settings;

public class SettingsIntPair extends SettingsPair {
    public SettingsIntPair(String name, Integer value) {
        super(name, value);
    }
}
