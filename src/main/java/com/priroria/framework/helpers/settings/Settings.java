/*
 * Stores and reads named values in one private SharedPreferences file, with typed setters and
 * getters for strings, ints and longs plus a batch writer. Every method reopens the same file by
 * name, so values written through one instance are visible to any other Settings created from the
 * same app. Writes use commit, which blocks until the data is written and returns whether it
 * succeeded.
 */
package com.priroria.framework.helpers.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.priroria.framework.BaseSettings;

import java.util.List;

public class Settings extends BaseSettings {

    private Context context;

    public Settings(Context context) {
        this.context = context;
    }

    public Boolean setValue(String name, String value) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(name, value);
        return edit.commit();
    }

    /**
     * Returns an empty string when the key is absent, so callers cannot tell an unset key from one
     * set to empty text.
     */
    public String getValue(String name) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        return settings.getString(name, "");
    }

    public Boolean setInt(String name, int value) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(name, value);
        return edit.commit();
    }

    public int getInt(String name) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        // Absent keys read as 0, the same as a stored 0; reading a key that was written by a
        // different typed setter makes SharedPreferences throw ClassCastException.
        return settings.getInt(name, 0);
    }

    public Boolean setLong(String name, long value) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(name, value);
        return edit.commit();
    }

    public long getLong(String name) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        return settings.getLong(name, 0);
    }

    /**
     * Puts every pair into one editor so they are written by a single commit whose result is
     * returned. Integer values are stored as ints, readable with getInt; any other value is stored
     * as its String.valueOf text, readable with getValue.
     */
    public boolean setValues(List<SettingsPair> values) {
        SharedPreferences settings = this.context.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        for(SettingsPair pair : values) {
            if (pair.getValue() instanceof Integer) {
                edit.putInt(pair.getName(), (Integer) pair.getValue());
            } else {
                edit.putString(pair.getName(), String.valueOf(pair.getValue()));
            }
        }
        return edit.commit();
    }
}
