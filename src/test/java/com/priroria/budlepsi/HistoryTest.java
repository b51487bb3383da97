/*
 * Checks the history screen reached from the settings tab: the member's joins, leaves and
 * replacement steps come back under a day header, newest first, with credit changes and a
 * background colour for each kind. The first test produces that history through the app's own
 * ApiConnectionHelper on a bare GenericActivity, waiting on the API's state after each request so
 * the next one sees it. It swaps the stored token to member 2 to free the queued place, then logs
 * the demo member back in before opening history. The second test checks the empty text and that a
 * refused request on resume logs out.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.activities.HistoryActivity;
import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.SettingsActivity;
import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.models.Training;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class HistoryTest extends AppTest {

    /** Taps the history row of the settings tab once the gym's settings are in. */
    private ActivityController<HistoryActivity> openHistory() {
        SettingsActivity settings = SettingsTest.settingsTab();
        // The tap waits until the settings request has stored the history window, which the
        // history title then reports as 30 days.
        waitFor(() -> !app.getSettings().getValue("trainings.history.show_days").isEmpty());
        settings.findViewById(R.id.title_training_users).performClick();
        return Robolectric.buildActivity(HistoryActivity.class, nextStartedActivity()).setup();
    }

    /**
     * Capacity 1 with one member signed makes the training look full, and 2 free replacements
     * leave room to queue.
     */
    private static Training training(int id) {
        Training t = new Training();
        t.setId(id);
        t.setCapacity(1);
        t.setSigned(1);
        t.setFreeReplacements(2);
        return t;
    }

    /**
     * Each entry row is a linear layout: column 0 holds the text and column 1 the credit change
     * when there is one.
     */
    private static String text(LinearLayout items, int row, int column) {
        return ((TextView) ((LinearLayout) items.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static int colour(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void historyListsTheMembersJoinsAndLeavesByDay() {
        logInDemoMember();
        // The joins and leaves go through the app's requests, answered to a plain screen.
        GenericActivity member = Robolectric.buildActivity(GenericActivity.class).setup().get();
        ApiConnectionHelper connection = member.getConnection();
        connection.joinTraining(member, training(2));
        waitFor(() -> api.signedCount(2) == 1);
        connection.leaveTraining(member, training(2));
        waitFor(() -> api.signedCount(2) == 0);
        // Anna queues for the full kettlebell class; Petr leaves it and the place is offered to her.
        connection.joinTraining(member, training(4));
        waitFor(() -> api.queuedReplacements(4).contains(1));
        // Swapping the stored token makes the next request go out as member 2 without changing
        // screens.
        app.getSettings().setValue("user_token", api.logIn(2));
        connection.leaveTraining(member, training(4));
        waitFor(() -> api.offerWaits(4));
        // Logging the demo member in again restores that token, so the history shows that member's
        // records.
        logInDemoMember();

        HistoryActivity history = openHistory().get();
        LinearLayout items = history.findViewById(R.id.items);
        waitFor(() -> items.getChildCount() > 0);
        assertEquals("História kreditov za posledných 30 dní",
                ((TextView) history.findViewById(R.id.title_training_users)).getText().toString());
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String today = LocalDate.now().format(day);
        String yoga = "Morning Yoga " + LocalDate.now().plusDays(1).format(day) + " 07:00";
        String kettlebell = "Kettlebell " + LocalDate.now().plusDays(2).format(day) + " 18:30";
        // One date header followed by four entries, newest first: the offered place, the
        // replacement signup, the leave and the signup.
        assertEquals(5, items.getChildCount());
        assertEquals(today, text(items, 0, 0));
        assertEquals("A place is free in " + kettlebell + ". Confirm or refuse it.", text(items, 1, 0));
        assertEquals(Color.parseColor("#f4d4d4"), colour(items.getChildAt(1)));
        // The offer row has its own background and a single child, so no credit column; the yoga
        // signup costs 5 and leaving it refunds 5.
        assertEquals(1, ((LinearLayout) items.getChildAt(1)).getChildCount());
        assertEquals("Signed up as a replacement for " + kettlebell, text(items, 2, 0));
        assertEquals(Color.parseColor("#f5fbdc"), colour(items.getChildAt(2)));
        assertEquals("Left " + yoga, text(items, 3, 0));
        assertEquals("+5", text(items, 3, 1));
        assertEquals("Signed up for " + yoga, text(items, 4, 0));
        assertEquals("-5", text(items, 4, 1));
    }

    @Test
    public void emptyHistorySaysSoAndARefusedOneLogsOut() {
        logInDemoMember();
        ActivityController<HistoryActivity> controller = openHistory();
        TextView title = controller.get().findViewById(R.id.title_training_users);
        waitFor(() -> title.getText().toString().equals("História kreditov je prázdna."));

        // With an expired token, pause and resume make the screen request its history again; the
        // refused reply must clear the token and start LoginActivity.
        app.getSettings().setValue("user_token", "expired");
        controller.pause().resume();
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
