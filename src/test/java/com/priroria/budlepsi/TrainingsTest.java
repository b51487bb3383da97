/*
 * Tests the trainings tab. It covers the list of day headers and training rows with their
 * free-place text, background colour and fill bar. It also covers pulling the list down to reload
 * the credit count, and the extras a tapped row passes to the detail. Rows are checked in their
 * quota, full, signed and replacement states. Further tests cover a toast when the server is
 * unreachable, logging out when the stored token is refused, and the Slovak plural forms built by
 * TrainingHelper.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.activities.TrainingDetailActivity;
import com.priroria.framework.activities.TrainingsActivity;
import com.priroria.framework.helpers.TrainingHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class TrainingsTest extends TrainingsAppTest {
    /**
     * These are the expected row backgrounds. WHITE is an open row. FULL is a full row, or a row
     * with free places when the weekly quota is used up. GYM is a training the member is signed
     * for or queued on.
     */
    static final int WHITE = Color.WHITE, FULL = Color.parseColor("#F4D4D4"), GYM = Color.parseColor("#FFE082");

    @Test
    public void tabListsDaysAndTrainingsReloadsOnPullAndOpensTappedTraining() {
        logInDemoMember();
        app.getSettings().setValue("max_simultaneous_trainings", "3"); // the gym's setting, as the login stores it
        TrainingsActivity trainings = openTrainingsTab();
        TextView credits = trainings.findViewById(R.id.credit_count);
        // The credit text takes the plural form "tréningy" for 3. After the refresh, 1 gives
        // "tréning".
        assertEquals("Zostáva vám 3 tréningy.", credits.getText().toString());
        ListView list = trainings.findViewById(R.id.list);
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // Position 1 holds today's day header, dated dd.MM.yyyy without a weekday.
        assertEquals(today, text(list.getAdapter().getView(1, null, list), R.id.title));
        int[] pos = new int[1];
        // The yoga row is found by its training-id tag, and its position is kept for the tap
        // below.
        View yoga = row(list, 2, pos);
        assertEquals("Morning Yoga", text(yoga, R.id.title));
        assertEquals("07:00 08:00", text(yoga, R.id.time));
        assertEquals("12 voľných miest", text(yoga, R.id.artist));
        assertEquals(WHITE, color(yoga));

        // The server changes the count behind the list's back, so only a reload can show it.
        api.findUser("anna@example.com").cards.get(0).joinsLeft = 1; // a join made elsewhere
        // A 140 px downward drag over 10 ms is the pull. The wait ends when the credits show the
        // server's new count of 1.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        waitFor(() -> credits.getText().toString().equals("Zostáva vám 1 tréning."));

        list.performItemClick(yoga, pos[0], pos[0]);
        Intent detail = nextStartedActivity();
        assertEquals(TrainingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));
        assertEquals("Morning Yoga", detail.getStringExtra("name"));
        assertEquals(12, detail.getIntExtra("capacity", 0));
        // The tap happens after the refresh, so the extras carry the refreshed joins_left of 1.
        assertEquals(1, detail.getIntExtra("joins_left", 0));
    }

    @Test
    public void rowsShowWeekQuotaFullSignedAndReplacementStates() throws Exception {
        logInDemoMember();
        api.findUser("anna@example.com").cards.get(0).joinsLeft = 0;
        ListView list = openTrainingsTab().findViewById(R.id.list);
        View run = row(list, 6), kettlebell = row(list, 4), spinning = row(list, 5);
        // Run has free places, so it shows the quota message on the FULL background.
        assertEquals("Vyčerpali ste týždenný limit", text(run, R.id.artist)); // free places, no replacement slots
        assertEquals(FULL, color(run));
        assertEquals("Vyčerpali ste týždenný limit", text(kettlebell, R.id.artist)); // free replacement slots
        // Spinning has neither places nor replacement slots, so it shows "0 voľných miest" rather
        // than the quota message.
        assertEquals("0 voľných miest", text(spinning, R.id.artist));
        assertEquals(FULL, color(spinning));
        // A full training's fill bar gets weight 1.
        assertEquals(1f, ((LinearLayout.LayoutParams) spinning.findViewById(R.id.progressbar).getLayoutParams()).weight, 0);

        api.findUser("anna@example.com").cards.get(0).joinsLeft = 3;
        // Member 1 joins yoga and queues on Kettlebell directly through the server. The tab is
        // reopened so the list reloads.
        callAs(1, "training.join", 2, "");
        callAs(1, "training.join", 4, "?replacement=true");
        list = openTrainingsTab().findViewById(R.id.list);
        View yoga = row(list, 2);
        assertEquals(GYM, color(yoga));
        assertEquals("11 voľných miest", text(yoga, R.id.artist));
        // The fill weight is taken places over capacity: 1 / 12.
        assertEquals(1 / 12f, ((LinearLayout.LayoutParams) yoga.findViewById(R.id.progressbar).getLayoutParams()).weight, 1e-6);
        assertEquals(WHITE, color(row(list, 3)));
        kettlebell = row(list, 4);
        assertEquals(GYM, color(kettlebell));
        // A queued replacement row counts its replacement slots: "1 miesto pre náhradníka".
        assertEquals("1 miesto pre náhradníka", text(kettlebell, R.id.artist));

        int[] pos = new int[1];
        row(list, 3, pos);
        // The full Spinning row is passed as the recycled view for open training 3. The disclosure
        // arrow must be reset to its own drawable, not kept from the full row.
        View reused = list.getAdapter().getView(pos[0], row(list, 5), list); // the full row scrolled onto an open one
        assertEquals(R.drawable.disclousure, shadowOf(reused.findViewById(R.id.disclousure).getBackground()).getCreatedFromResId());
    }

    @Test
    public void noAnswerOnlyWarnsAndARefusedTokenLogsOutToLogin() throws Exception {
        logInDemoMember();
        // With the server stopped, the tab only shows a connection-error toast and starts no other
        // screen.
        api.stop();
        Robolectric.buildActivity(TabLayout.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Chyba pripojenia. Skúste to znova.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        startApi();
        // The server refuses the "expired" token. The app then clears the stored token and starts
        // LoginActivity.
        app.getSettings().setValue("user_token", "expired");
        Robolectric.buildActivity(TabLayout.class).setup();
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freePlaceTextsTakeThePluralFormOfTheirCount() {
        // Free places are 0 or 5+ → "voľných miest", 1 → "voľné miesto", 2–4 → "voľné miesta".
        assertEquals("0 voľných miest", TrainingHelper.getFormatedForFreePlace(app, 0));
        assertEquals("1 voľné miesto", TrainingHelper.getFormatedForFreePlace(app, 1));
        assertEquals("4 voľné miesta", TrainingHelper.getFormatedForFreePlace(app, 4));
        assertEquals("5 voľných miest", TrainingHelper.getFormatedForFreePlace(app, 5));
        // With replacement slots, free places win when there are any: 2 and 3 give "2 voľné
        // miesta".
        assertEquals("2 voľné miesta", TrainingHelper.getFormatedForFreePlaceWithReplacement(app, 2, 3));
        assertEquals("0 voľných miest", TrainingHelper.getFormatedForFreePlaceWithReplacement(app, 0, 0));
        // With no free places, replacement slots are counted instead, using the same plural split:
        // 3 → "miesta", 6 → "miest".
        assertEquals("3 miesta pre náhradníkov", TrainingHelper.getFormatedForFreePlaceWithReplacement(app, 0, 3));
        assertEquals("6 miest pre náhradníkov", TrainingHelper.getFormatedForFreePlaceWithReplacement(app, 0, 6));
    }
}
