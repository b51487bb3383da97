/*
 * Builds, once per process, the objects every screen shares and hands them out through
 * IApplication, which GenericActivity and Core reach by casting the application context. onCreate
 * creates the settings store first because the calendar helper takes it, then the API connection,
 * the Core and the ordered tab list. Until onCreate has run, every getter returns null.
 */
package com.priroria.budlepsi;

import android.app.Application;

import com.priroria.framework.AppTab;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.activities.AbstractCardsActivity;
import com.priroria.framework.activities.SettingsActivity;
import com.priroria.framework.activities.StrengthActivity;
import com.priroria.framework.activities.TrainingsActivity;
import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.helpers.CalendarHelper;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.interfaces.IApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The app: one settings store, API connection and calendar helper for every screen, and the tabs
 * of TabLayout (cards, trainings, strength, settings).
 */
public class BudlepsiApplication extends Application implements IApplication {
    private Settings settings;
    private ApiConnectionHelper connection;
    private CalendarHelper calendar;
    private Core core;
    private List<AppTab> tabs;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new Settings(this);
        connection = new ApiConnectionHelper(new ConnectionSettings());
        // The calendar helper is given the settings made two lines above, so settings must be
        // created first.
        calendar = new CalendarHelper(this, settings);
        core = new Core();
        // List order is tab order: the fourth entry, index 3, is the settings screen, which the
        // tests open with an "active_tab" extra of 3. Arrays.asList gives a fixed-size list, so
        // adding or removing a tab at run time throws.
        tabs = Arrays.asList(
                new AppTab(R.string.tab_cards, R.drawable.tab_cards, AbstractCardsActivity.class),
                new AppTab(R.string.tab_trainings, R.drawable.tab_trainings, TrainingsActivity.class),
                new AppTab(R.string.tab_strength, R.drawable.tab_strength, StrengthActivity.class),
                new AppTab(R.string.tab_settings, R.drawable.tab_settings, SettingsActivity.class));
    }

    public Settings getSettings() {
        return settings;
    }

    public ApiConnectionHelper getConnection() {
        return connection;
    }

    public CalendarHelper getCalendar() {
        return calendar;
    }

    public Core getCore() {
        return core;
    }

    public List<AppTab> getTabs() {
        return tabs;
    }
}
