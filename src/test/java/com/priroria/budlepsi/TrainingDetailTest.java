/*
 * Drives the training detail screen against the test API server. It covers joining with a note and
 * then leaving, queueing on a full training and then refusing or taking the offered place, and the
 * disabled states when the card has no joins left or the training is full. Each step clicks a
 * button and waits until the main label turns to the next action. Only then does it read the
 * server's record (signed count, replacement queue, offered member) and the screen. Member 1 is
 * the logged-in demo member.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.priroria.framework.activities.TrainingDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public class TrainingDetailTest extends TrainingsAppTest {

    @Test
    public void joinWithNoteShowsSignedAndLeavingUndoesIt() throws Exception {
        logInDemoMember();
        TrainingDetailActivity d = openDetail(2);
        assertEquals("Morning Yoga", text(d, R.id.title));
        // Start time, end time and price are joined by single spaces, and the price is printed as
        // a decimal number.
        assertEquals("07:00 08:00 5.0 €", text(d, R.id.time_detail));
        // The seeded yoga is dated tomorrow relative to the run, shown with the full weekday in
        // the default locale.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("EEEE dd.MM.yyyy", Locale.getDefault()));
        assertEquals(day, text(d, R.id.date));
        assertEquals("Gentle yoga flow for all levels.", text(d, R.id.description));
        // Twelve free places before anyone has joined.
        assertEquals("12 voľných miest", text(d, R.id.detail));
        assertEquals("Prihlásiť sa", text(d, R.id.text));

        // Tapping the note control reveals the note field, and text typed there is sent along with
        // the join.
        d.findViewById(R.id.note).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.noteText).getVisibility());
        ((EditText) d.findViewById(R.id.noteText)).setText("Bad knee");
        // The label becomes the leave action only after the server's answer was shown, so the
        // checks below see the finished join.
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        assertEquals(1, api.signedCount(2));
        // The path doubles as the signed part of the request. The note comes back as join_note of
        // the only signed user.
        assertEquals("Bad knee", call("v2/training/2/users/", "v2/training/2/users/")
                .getJSONArray("users").getJSONObject(0).getString("join_note"));
        // Free places drop from 12 to 11.
        assertEquals("11 voľných miest", text(d, R.id.detail));
        assertEquals(View.VISIBLE, d.findViewById(R.id.checkmark_view).getVisibility());

        // The same button now leaves, and the label returns to the join action.
        clickAndWait(d, R.id.include, "Prihlásiť sa");
        assertEquals(0, api.signedCount(2));
        // The checkmark is hidden as INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.checkmark_view).getVisibility());
    }

    @Test
    public void fullTrainingQueuesAsReplacementAndTheOfferedPlaceIsRefusedOrAccepted() throws Exception {
        logInDemoMember();
        TrainingDetailActivity d = openDetail(4); // Kettlebell: its one place is Petr's
        // A full training offers joining as a replacement instead.
        assertEquals("Prihlásiť sa ako náhradník", text(d, R.id.text));
        // After queueing, the label turns to the leave action, as it does for a signed member.
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        // The queue holds only the demo member.
        assertEquals(List.of(1), api.queuedReplacements(4));
        // Instead of a free-place count, the detail line says the member is a replacement.
        assertEquals("Ste náhradník.", text(d, R.id.detail));

        callAs(2, "training.leave", 4, ""); // the freed place is offered to Anna
        // The detail is reopened so it loads the pending offer.
        d = openDetail(4);
        assertEquals("Potvrdiť náhradu", text(d, R.id.text));
        // While the offer stands, a second button, include2, is shown for refusing it.
        assertEquals(View.VISIBLE, d.findViewById(R.id.include2).getVisibility());
        // Refusing drops the offer without signing anyone, and the label goes back to the plain
        // join action.
        clickAndWait(d, R.id.include2, "Prihlásiť sa");
        assertNull(api.offeredTo(4));
        assertEquals(0, api.signedCount(4));

        // These three calls build a fresh offer: member 2 rejoins, member 1 queues, then member 2
        // leaves again.
        callAs(2, "training.join", 4, "");
        callAs(1, "training.join", 4, "?replacement=true");
        callAs(2, "training.leave", 4, "");
        d = openDetail(4);
        // This time the main button takes the offered place.
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        assertNull(api.offeredTo(4));
        assertEquals(1, api.signedCount(4));
        // The single place is now filled by the demo member.
        assertEquals("0 voľných miest", text(d, R.id.detail));
        assertEquals(View.GONE, d.findViewById(R.id.include2).getVisibility());
    }

    @Test
    public void noJoinsLeftShowsWeekQuotaFullShowsCreditsAndServerErrorsAlert() {
        logInDemoMember();
        // Joins left are set to zero on the server before the detail loads.
        api.findUser("anna@example.com").cards.get(0).joinsLeft = 0;
        TrainingDetailActivity d = openDetail(6); // Park Run: free places, no replacement slots
        assertEquals("Vyčerpali ste týždenný limit", text(d, R.id.text));
        assertEquals("Vyčerpali ste týždenný limit", text(d, R.id.detail));
        // With the quota used up, the button's view inner is disabled.
        assertFalse(d.findViewById(R.id.inner).isEnabled());

        d = openDetail(5); // Spinning: full, no replacement slots
        assertEquals("Tréning je plný", text(d, R.id.text));
        // The trailing spaces are part of the expected label.
        assertEquals("Dokúpiť kredit   ", text(d, R.id.detail));
        assertFalse(d.findViewById(R.id.include).isEnabled());

        // The detail opens with 3 joins, so its button is active. Zeroing the count afterwards
        // leaves only the server to refuse.
        api.findUser("anna@example.com").cards.get(0).joinsLeft = 3;
        d = openDetail(3);
        api.findUser("anna@example.com").cards.get(0).joinsLeft = 0; // used up on another device
        d.findViewById(R.id.include).performClick();
        // The join answer comes back asynchronously, so the test waits for the alert to appear.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The server's error message is shown unchanged in an alert, and no signup is recorded.
        assertEquals("You have no joins left on your card.", shadowOf(alert).getMessage().toString());
        assertEquals(0, api.signedCount(3));
    }
}
