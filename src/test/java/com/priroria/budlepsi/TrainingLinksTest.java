/*
 * Checks where the training detail's links lead and shows that the help hint appears only once.
 * Each link is followed by taking the next started intent, checking its target class, building
 * that screen from it with Robolectric, and reading what it shows. The order matters: the hint is
 * dismissed first, which stores HELP_SEEN, so later detail openings start nothing. A trainees
 * screen for an unknown training is also checked to close itself.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.activities.HelpActivity;
import com.priroria.framework.activities.ModalActivity;
import com.priroria.framework.activities.SignedUsersActivity;
import com.priroria.framework.activities.TrainingDetailActivity;
import com.priroria.framework.activities.TrainingMapActivity;
import com.priroria.framework.activities.TrainingUsersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TrainingLinksTest extends TrainingsAppTest {

    /**
     * Takes the next intent the app started and fails unless it targets the given screen. The
     * intent is returned so the test can build that screen from it.
     */
    private Intent next(Class<?> screen) {
        Intent i = nextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void detailOpensMapSignedUsersTraineesAndHelpAndShowsTheHintOnce() {
        logInDemoMember();
        TrainingDetailActivity d = openDetail(4);
        // The first detail opening starts ModalActivity, the hint.
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, next(ModalActivity.class)).setup().get();
        // The modal's button closes it and stores HELP_SEEN as 1, which the later detail openings
        // rely on.
        modal.findViewById(R.id.modal_button).performClick();
        assertTrue(modal.isFinishing());
        assertEquals(1, app.getSettings().getInt("HELP_SEEN"));

        // For Kettlebell, the right button opens the map with the training's name and address.
        d.findViewById(R.id.right_button).performClick();
        TrainingMapActivity map = Robolectric.buildActivity(TrainingMapActivity.class, next(TrainingMapActivity.class)).setup().get();
        assertEquals("Kettlebell", text(map, R.id.map_name));
        assertEquals("Vinohradská 25, 120 00 Praha", text(map, R.id.map_address));

        shadowOf(d).clickMenuItem(R.id.signed);
        // The signed list fills only after its reply arrives, so the test waits for the adapter.
        // Only Petr is signed.
        SignedUsersActivity signed = Robolectric.buildActivity(SignedUsersActivity.class, next(SignedUsersActivity.class)).setup().get();
        ListView list = signed.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Petr Svoboda", text(list.getAdapter().getView(0, null, list), R.id.fullname));

        ((ViewGroup) d.findViewById(R.id.note).getParent()).getChildAt(0).performClick(); // "Prihlásení"
        TrainingUsersActivity trainees = Robolectric.buildActivity(TrainingUsersActivity.class, next(TrainingUsersActivity.class)).setup().get();
        LinearLayout users = trainees.findViewById(R.id.user_items);
        // Rows are added after the reply, so the test waits for at least one child.
        waitFor(() -> users.getChildCount() > 0);
        assertEquals(2, users.getChildCount()); // a row and its line
        assertEquals("Petr Svoboda", ((TextView) ((ViewGroup) users.getChildAt(0)).getChildAt(0)).getText().toString());

        // Training 99 does not exist, so the screen finishes itself. Its loading progress dialog
        // is still the latest dialog.
        TrainingUsersActivity unknown = Robolectric.buildActivity(TrainingUsersActivity.class,
                new Intent(app, TrainingUsersActivity.class).putExtra("trainingID", 99)).setup().get();
        waitFor(unknown::isFinishing);
        assertEquals(app.getString(R.string.training_loading), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        d = openDetail(6); // Park Run has no coordinates
        assertNull(nextStartedActivity()); // the hint was seen
        d.findViewById(R.id.right_button).performClick();
        // Without coordinates, the map button starts nothing.
        assertNull(nextStartedActivity());

        d = openDetail(5); // full: the detail button offers help
        // The detail line of a full training opens HelpActivity, whose pager has 4 pages.
        d.findViewById(R.id.detail).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(HelpActivity.class)).setup().get();
        assertEquals(4, ((ViewPager) help.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
