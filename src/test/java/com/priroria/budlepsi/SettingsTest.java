/*
 * Tests the settings tab of the tab layout and the app's Settings store. `settingsTab` builds the
 * tabs and taps index 3, returning the embedded activity that later calls read views from, while
 * `tap` clicks a row and reads the next activity it started. The tests cover what the tab shows
 * for the logged-in member, the screen each row opens, the export row taking the gym's colour, the
 * tab's reaction to a refused gym or no gym chosen, and how values of several types are written to
 * one preferences file.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.priroria.framework.activities.ApplicationInfo;
import com.priroria.framework.activities.CalendarActivity;
import com.priroria.framework.activities.ContactsActivity;
import com.priroria.framework.activities.GymsActivity;
import com.priroria.framework.activities.HelpActivity;
import com.priroria.framework.activities.HistoryActivity;
import com.priroria.framework.activities.SettingsActivity;
import com.priroria.framework.activities.StrengthActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.helpers.settings.SettingsIntPair;
import com.priroria.framework.helpers.settings.SettingsPair;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingsTest extends AppTest {

    /** Opens the app's tabs and taps the settings tab. */
    static SettingsActivity settingsTab() {
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class).setup().get();
        tabs.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        // The cast holds only while tab 3 hosts SettingsActivity; other content would throw
        // ClassCastException.
        return (SettingsActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps a row of the settings tab and returns the screen it started. */
    private Intent tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // Returns null if the click started nothing, so a caller's getComponent would then throw.
        return nextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int rowColour(Activity screen) {
        // getCurrent picks the drawable for the row's present state, and the cast assumes that
        // state is drawn as a plain ColorDrawable.
        return ((ColorDrawable) screen.findViewById(R.id.calendar).getBackground().getCurrent()).getColor();
    }

    @Test
    public void settingsTabShowsTheMemberAndOpensEachScreen() {
        logInDemoMember();
        SettingsActivity settings = settingsTab();
        // Waits until the tab's loading has stored "trainings.history.show_days", so the texts
        // below are read after the data arrived.
        waitFor(() -> !app.getSettings().getValue("trainings.history.show_days").isEmpty());

        assertEquals("anna@example.com", text(settings, R.id.user));
        assertEquals("Gym Centrum", text(settings, R.id.gym));
        assertEquals("Export do kalendára je vypnutý", text(settings, R.id.export));
        // With export off, the calendar row stays white instead of taking the gym colour.
        assertEquals(Color.WHITE, rowColour(settings));

        assertEquals(CalendarActivity.class.getName(), tap(settings, R.id.calendar).getComponent().getClassName());
        assertEquals(GymsActivity.class.getName(), tap(settings, R.id.gyms).getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), tap(settings, R.id.title_training_users).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), tap(settings, R.id.manual).getComponent().getClassName());
        assertEquals(ContactsActivity.class.getName(), tap(settings, R.id.contacts).getComponent().getClassName());
        // The stronglifts row opens the strength screen in history mode, flagged by the "HISTORY"
        // extra.
        Intent strength = tap(settings, R.id.stronglifts);
        assertEquals(StrengthActivity.class.getName(), strength.getComponent().getClassName());
        assertTrue(strength.getBooleanExtra("HISTORY", false));
        assertEquals(ApplicationInfo.class.getName(), tap(settings, R.id.application).getComponent().getClassName());
    }

    @Test
    public void exportingRowTakesTheGymColours() {
        logInDemoMember();
        // Export is switched on before the tab is built, so the tab shows the on text and the gym
        // colour when it is created.
        app.getCalendar().setCalendarExport(1);
        SettingsActivity settings = settingsTab();
        assertEquals("Export do kalendára je zapnutý", text(settings, R.id.export));
        // #FFE082 is the gym colour that the export row takes on.
        assertEquals(Color.parseColor("#FFE082"), rowColour(settings));
    }

    @Test
    public void gymTheServerRefusesOpensTheGymList() {
        logInDemoMember();
        // Index "3" is a gym the test expects the server to refuse.
        app.getSettings().setValue("selected_gym_index", "3");
        settingsTab();
        List<String> started = new ArrayList<>();
        // Each poll drains every started activity into started, since other screens may start
        // before the gym list; the list grows across polls until the gym list appears.
        waitFor(() -> {
            for (Intent i = nextStartedActivity(); i != null; i = nextStartedActivity()) {
                started.add(i.getComponent().getClassName());
            }
            return started.contains(GymsActivity.class.getName());
        });
    }

    @Test
    public void settingsTabWithNoGymChosenKeepsTheMemberLoggedIn() {
        logInDemoMember();
        // No gym chosen; the test checks the member's token survives once the replies are handled.
        app.getSettings().setValue("selected_gym_index", "");
        settingsTab();
        waitForReplies();
        assertFalse(app.getSettings().getValue("user_token").isEmpty());
    }

    @Test
    public void storeKeepsStringsIntsLongsAndPairsInItsOneFile() {
        Settings settings = app.getSettings();
        settings.setValue("user_mail", "anna@example.com");
        settings.setInt("user_id", 1);
        settings.setLong("event_2", 77L);
        // setValues takes a mixed list, so a string pair and an int pair are written in one call.
        settings.setValues(Arrays.asList(new SettingsPair<>("color", "#FFE082"), new SettingsIntPair("calendar_export", 1)));

        assertEquals("anna@example.com", settings.getValue("user_mail"));
        assertEquals(1, settings.getInt("user_id"));
        assertEquals(77L, settings.getLong("event_2"));
        assertEquals("#FFE082", settings.getValue("color"));
        // The int written under "calendar_export" is what calendarExporting reads, so export turns
        // on through the store alone.
        assertTrue(app.getCalendar().calendarExporting());
        // A key never written reads back as an empty string, not null.
        assertEquals("", settings.getValue("user_token"));
        // Map.of compares boxed types, so the int must stay an Integer and the long a Long in the
        // "budlepsi_settings" file, and no other keys may be present.
        assertEquals(Map.of("user_mail", "anna@example.com", "user_id", 1, "event_2", 77L, "color", "#FFE082",
                "calendar_export", 1), app.getSharedPreferences("budlepsi_settings", Context.MODE_PRIVATE).getAll());
    }
}
