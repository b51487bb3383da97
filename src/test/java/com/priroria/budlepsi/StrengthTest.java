/*
 * Tests the strength feature: choosing exercises on tab 2, entering weights and repetitions on a
 * chosen date, the upload that reaches the test backend, history listings, input checks, failure
 * handling, exercise codes and the history parser. `detail` opens the entry screen for a list of
 * exercise names, `fill` sets one row's fields, and `save` combines them to store one exercise and
 * waits for the screen to finish. `lifts` reads what the backend holds for the demo member, so
 * uploads are checked against stored data and not only the screen.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.activities.StrengthActivity;
import com.priroria.framework.activities.StrengthDetailActivity;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.SettingsActivity;
import com.priroria.framework.activities.StrengthHistoryActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.helpers.StrengthHelper;
import com.priroria.framework.models.StrengthHistoryItem;
import com.priroria.framework.parsers.StrengthHistoryParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StrengthTest extends AppTest {

    private Activity tab(int index) {
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class).setup().get();
        tabs.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    private static int colour(View v) {
        // getCurrent picks the drawable for the view's present state, so selected and unselected
        // buttons give different colours.
        return ((ColorDrawable) v.getBackground().getCurrent()).getColor();
    }

    private String lifts() {
        // Returns the stored lifts as text, so the tests below match on substrings such as
        // "reps=5, weight=60.0".
        return api.findUser("anna@example.com").lifts.toString();
    }

    private static void fill(View row, String weight, String reps) {
        ((EditText) row.findViewById(R.id.weight)).setText(weight);
        ((EditText) row.findViewById(R.id.reps)).setText(reps);
    }

    private StrengthDetailActivity detail(String... names) {
        // The selected names travel as an ArrayList under "SELECTED", one list row per name in the
        // given order.
        Intent intent = new Intent(app, StrengthDetailActivity.class).putExtra("SELECTED", new ArrayList<>(List.of(names)));
        return Robolectric.buildActivity(StrengthDetailActivity.class, intent).setup().get();
    }

    private void save(String name, String weight, String reps) {
        StrengthDetailActivity detail = detail(name);
        // With a single name the screen has one row, at index 0.
        fill(((ViewGroup) detail.findViewById(R.id.list)).getChildAt(0), weight, reps);
        // On the entry screen R.id.inner acts as the save button.
        detail.findViewById(R.id.inner).performClick();
        waitFor(detail::isFinishing);
    }

    @Test
    public void recordsSelectedExercises() {
        logInDemoMember();
        // Index 2 is the strength tab.
        StrengthActivity strength = (StrengthActivity) tab(2);
        ViewGroup wrapper = strength.findViewById(R.id.wrapper);
        View start = strength.findViewById(R.id.inner);
        String[] names = app.getResources().getStringArray(R.array.strength_names);
        assertEquals(names.length, wrapper.getChildCount());
        // Children follow the order of strength_names, so child 0 is names[0] and child 2 is
        // names[2], stored as back_squat and dead_lift below.
        Button squat = (Button) wrapper.getChildAt(0), lift = (Button) wrapper.getChildAt(2);
        assertEquals(names[0], squat.getText().toString());
        assertEquals(Color.WHITE, colour(squat));
        // The start button stays disabled until at least one exercise is selected.
        assertFalse(start.isEnabled());

        squat.performClick();
        assertTrue(squat.isSelected());
        assertEquals(Color.parseColor("#FFA000"), colour(squat));
        // Index 2 of the compound drawables is the right-hand one, which appears while the button
        // is selected.
        assertNotNull(squat.getCompoundDrawables()[2]);
        assertTrue(start.isEnabled());
        // A second click deselects the button, clearing the drawable and disabling start again.
        squat.performClick();
        assertNull(squat.getCompoundDrawables()[2]);
        assertFalse(start.isEnabled());
        squat.performClick();
        lift.performClick();
        start.performClick();

        Intent intent = nextStartedActivity();
        assertEquals(StrengthDetailActivity.class.getName(), intent.getComponent().getClassName());
        StrengthDetailActivity detail = Robolectric.buildActivity(StrengthDetailActivity.class, intent).setup().get();
        ViewGroup rows = detail.findViewById(R.id.list);
        // One row per selected exercise in selection order, so row 1 is the lift, names[2].
        assertEquals(2, rows.getChildCount());
        assertEquals(names[2], ((TextView) rows.getChildAt(1).findViewById(R.id.excercise_name)).getText().toString());

        detail.findViewById(R.id.change_date_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March is 3 in
        // LocalDate but 2 here.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the date set by the dialog reaches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        String day = yesterday.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        assertEquals(day, ((TextView) detail.findViewById(R.id.date)).getText().toString());

        fill(rows.getChildAt(0), "60", "5");
        // "60" is stored as 60.0 while "100.5" stays 100.5, as the lifts text shows below.
        fill(rows.getChildAt(1), "100.5", "3");
        detail.findViewById(R.id.inner).performClick();
        waitFor(detail::isFinishing);
        assertEquals(app.getString(R.string.exercise_upload_success), ShadowToast.getTextOfLatestToast());
        String lifts = lifts();
        assertTrue(lifts, lifts.contains("exercise=back_squat") && lifts.contains("reps=5, weight=60.0"));
        assertTrue(lifts, lifts.contains("exercise=dead_lift") && lifts.contains("reps=3, weight=100.5"));

        // History for names[2] alone, so only the single dead lift entered above is listed.
        intent = new Intent(app, StrengthHistoryActivity.class).putExtra("SELECTED", names[2]);
        StrengthHistoryActivity history = Robolectric.buildActivity(StrengthHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.list);
        // The adapter is set only once the history has loaded.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Passing null as convertView makes the adapter build a fresh row view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(day, ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("3 x", ((TextView) row.findViewById(R.id.reps)).getText().toString());
        assertEquals("100.5 kg", ((TextView) row.findViewById(R.id.weight)).getText().toString());
    }

    @Test
    public void listsHistoryOfOneExercise() {
        logInDemoMember();
        save("Back squat", "60", "5");
        save("Dead lift", "100", "3");
        save("Back squat", "62.5", "4");
        SettingsActivity settings = (SettingsActivity) tab(3);
        // Drains the activities started while building the tabs, so the next one read comes from
        // the stronglifts click.
        while (nextStartedActivity() != null) { }
        settings.findViewById(R.id.stronglifts).performClick();
        Intent intent = nextStartedActivity();
        assertTrue(intent.getBooleanExtra("HISTORY", false));
        StrengthActivity strength = Robolectric.buildActivity(StrengthActivity.class, intent).setup().get();
        // In history mode the strength screen shows its header and the history title.
        assertTrue(strength.findViewById(R.id.header).isShown());
        assertEquals(app.getString(R.string.strength_title_history), ((TextView) strength.findViewById(R.id.title)).getText().toString());
        ((ViewGroup) strength.findViewById(R.id.wrapper)).getChildAt(0).performClick();

        intent = nextStartedActivity();
        assertEquals(StrengthHistoryActivity.class.getName(), intent.getComponent().getClassName());
        StrengthHistoryActivity history = Robolectric.buildActivity(StrengthHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Only the two back squat entries are listed, newest first: the 62.5 kg save comes before
        // the 60 kg one.
        assertEquals(2, list.getAdapter().getCount());
        // save never picks a date, so both entries carry today's date in dd.MM.yyyy format.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Row backgrounds alternate, the first row taking the odd colour and the second the even
        // one.
        int[] colours = {R.color.strength_history_odd, R.color.strength_history_even};
        String[][] rows = {{"4 x", "62.5 kg"}, {"5 x", "60.0 kg"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(today, ((TextView) row.findViewById(R.id.date)).getText().toString());
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.reps)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.weight)).getText().toString());
            assertEquals(app.getColor(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void emptyFieldAlertsAndSendsNothing() {
        logInDemoMember();
        StrengthDetailActivity detail = detail("Back squat", "Dead lift");
        ViewGroup rows = detail.findViewById(R.id.list);
        fill(rows.getChildAt(0), "60", "5");
        // Only the second row is missing its reps, so one empty field is enough to block the save.
        fill(rows.getChildAt(1), "100", "");
        detail.findViewById(R.id.inner).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so this makes sure the latest dialog is the error
        // alert and not an upload progress dialog.
        assertFalse(alert instanceof ProgressDialog);
        assertEquals(app.getString(R.string.exercise_history_error), shadowOf(alert).getTitle().toString());
        waitFor(() -> true);
        assertFalse(detail.isFinishing());
        // "[]" is the text of an empty lifts list.
        assertEquals("[]", lifts());
    }

    @Test
    public void historyFailuresToastOrLogOut() {
        logInDemoMember();
        String url = ConnectionSettings.API_URL_V1;
        // Port 1 on localhost is used as an address the request cannot reach, so loading fails
        // with a connection error.
        ConnectionSettings.API_URL_V1 = "http://localhost:1/v1";
        Intent intent = new Intent(app, StrengthHistoryActivity.class).putExtra("SELECTED", "Back squat");
        Robolectric.buildActivity(StrengthHistoryActivity.class, intent).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        // Restores the real URL so the second case reaches the test backend.
        ConnectionSettings.API_URL_V1 = url;
        // The "expired" token makes the server reject the request, which clears the stored token.
        app.getSettings().setValue("user_token", "expired");
        Robolectric.buildActivity(StrengthHistoryActivity.class, intent).setup();
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The default of true makes a missing "register" extra fail, so unregistration must be
        // requested explicitly.
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("register", true));
    }

    @Test
    public void exerciseCodesGiveNamesAndKeys() {
        // The codes are listed in the same order as strength_names, so codes[i] pairs with
        // names[i].
        int[] codes = {StrengthHelper.BACK_SQUAT, StrengthHelper.SHOULDER_PRESS, StrengthHelper.DEAD_LIFT, StrengthHelper.FRONT_SQUAT};
        String[] names = app.getResources().getStringArray(R.array.strength_names);
        for (int i = 0; i < codes.length; i++) {
            assertEquals(names[i], StrengthHelper.getNameForExcercise(app, codes[i]));
            // A key is the name lower-cased with spaces turned into underscores, so "Back squat"
            // gives back_squat.
            assertEquals(names[i].toLowerCase().replace(" ", "_"), StrengthHelper.getCodeForExcercise(codes[i]));
        }
        // The OR of two codes is not a single exercise and gives an empty name.
        assertEquals("", StrengthHelper.getNameForExcercise(app, StrengthHelper.BACK_SQUAT | StrengthHelper.SHOULDER_PRESS));
        // Code 0 gives an empty key.
        assertEquals("", StrengthHelper.getCodeForExcercise(0));
    }

    @Test
    public void historyParserDefaultsMissingFields() throws Exception {
        // Three entries: the first lacks reps, the second lacks a date, and the third has every
        // field but a date in another format.
        List<StrengthHistoryItem> items = StrengthHistoryParser.parse("{\"exercises\":["
                + "{\"date\":{\"date\":\"2024-02-29 18:00:00\"},\"weight\":80},"
                + "{\"reps\":5,\"weight\":60},"
                + "{\"date\":{\"date\":\"29.2.2024\"},\"reps\":2,\"weight\":40.5}]}");
        // An entry missing any field gets 0 reps and 0.0 weight even for the fields it has, and a
        // missing date becomes empty; a date in the yyyy-MM-dd HH:mm:ss form is rewritten as
        // dd.MM.yyyy, while a date in another form is kept as given.
        String[] expected = {"29.02.2024 0 0.0", " 0 0.0", "29.2.2024 2 40.5"};
        for (int i = 0; i < 3; i++) {
            StrengthHistoryItem item = items.get(i);
            assertEquals(expected[i], item.getDate() + " " + item.getReps() + " " + item.getWeight());
        }
    }
}
