/*
 * Checks that turning calendar export on in CalendarActivity makes joining a training write one
 * event and one reminder into the device calendar, and that leaving removes both. Before each test
 * a CalendarProvider is registered under the com.android.calendar authority, so the rows the app
 * inserts through its content resolver can be read back with rows(). Each test logs in the demo
 * member first, because the calendar and detail screens read the stored token, gym and colours.
 * Export is toggled by clicking the inner view, which flips the calendar_export setting between 1
 * and 0.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.priroria.framework.activities.CalendarActivity;
import com.priroria.framework.activities.TabLayout;
import com.priroria.framework.activities.TrainingDetailActivity;
import com.priroria.framework.models.Training;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.LocalDate;

import calendarstub.CalendarProvider;

public class CalendarTest extends TrainingsAppTest {

    @Before
    public void deviceCalendar() {
        // Registered before each test under the authority the app writes to; without it the
        // queries in rows() would have no provider to reach.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    private Cursor rows(String table) {
        // Unfiltered query of the whole table, so getCount is the number of rows the app left in
        // it.
        return app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null);
    }

    @Test
    public void exportOnPutsJoinedTrainingWithReminderInCalendarAndLeavingTakesItOut() throws Exception {
        logInDemoMember();
        // The active_tab extra 3 selects the tab whose current child activity holds the calendar
        // view; its click must start CalendarActivity, which is then built from that very intent.
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class, new Intent(app, TabLayout.class).putExtra("active_tab", 3)).setup().get();
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.calendar).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), opened.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, opened).setup().get();
        TextView label = calendar.findViewById(R.id.calendar_label);
        // Export starts off; one click on inner must change the label, add a drawable at index 2
        // of the compound drawables (the right side), paint the background with the stored color
        // #FFE082 and store calendar_export as 1.
        assertEquals("Export do kalendára je vypnutý", label.getText().toString());
        calendar.findViewById(R.id.inner).performClick();
        assertEquals("Export do kalendára je zapnutý", label.getText().toString());
        assertEquals("Vypnúť export", text(calendar, R.id.text));
        assertNotNull(label.getCompoundDrawables()[2]);
        assertEquals(Color.parseColor("#FFE082"), ((ColorDrawable) label.getBackground()).getColor());
        assertEquals(1, app.getSettings().getInt("calendar_export"));

        // Joining training 2 with export on must leave exactly one event, titled with the training
        // name and the gym name joined by " - ".
        TrainingDetailActivity d = openDetail(2);
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        Cursor events = rows("events");
        assertEquals(1, events.getCount());
        events.moveToFirst();
        assertEquals("Morning Yoga - Gym Centrum", events.getString(events.getColumnIndex("title")));
        assertEquals("Gentle yoga flow for all levels.", events.getString(events.getColumnIndex("description")));
        // Expected times are parsed in the default time zone from tomorrow's date, so they equal
        // the epoch millis of the 07:00 to 08:00 training the day after the run.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String day = LocalDate.now().plusDays(1).toString();
        assertEquals(f.parse(day + " 07:00").getTime(), events.getLong(events.getColumnIndex("dtstart")));
        assertEquals(f.parse(day + " 08:00").getTime(), events.getLong(events.getColumnIndex("dtend")));
        Cursor reminders = rows("reminders");
        assertEquals(1, reminders.getCount());
        reminders.moveToFirst();
        // 180 minutes puts the reminder three hours before the start; event_id ties it to the one
        // event.
        assertEquals(180, reminders.getInt(reminders.getColumnIndex("minutes")));
        assertEquals(events.getLong(events.getColumnIndex("_id")), reminders.getLong(reminders.getColumnIndex("event_id")));

        // Clicking again leaves the training, so both tables must be empty and the app's own
        // lookup, given a Training carrying only id 2, must find nothing.
        clickAndWait(d, R.id.include, "Prihlásiť sa");
        assertEquals(0, rows("events").getCount());
        assertEquals(0, rows("reminders").getCount());
        Training left = new Training();
        left.setId(2);
        assertFalse(app.getCalendar().checkIfEventExists(left));
    }

    @Test
    public void confirmedReplacementPlaceKeepsOneEventAndLeavingTakesItOut() throws Exception {
        logInDemoMember();
        Robolectric.buildActivity(CalendarActivity.class).setup().get().findViewById(R.id.inner).performClick();
        // Training 4 is full, so this join queues the demo member as a replacement, and with
        // export on even that writes one event.
        TrainingDetailActivity d = openDetail(4); // Kettlebell: full, Anna queues as a replacement
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        assertEquals(1, rows("events").getCount());

        // Member 2 leaving frees a place that is offered to the demo member; confirming it through
        // the same button must not add a second event, so the counts stay at one event and one
        // reminder while the signed count becomes 1.
        callAs(2, "training.leave", 4, ""); // the freed place is offered to Anna
        d = openDetail(4);
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        assertEquals(1, api.signedCount(4));
        assertEquals(1, rows("events").getCount());
        assertEquals(1, rows("reminders").getCount());

        // Leaving after the confirmation removes the single event.
        clickAndWait(d, R.id.include, "Prihlásiť sa");
        assertEquals(0, rows("events").getCount());
    }

    @Test
    public void exportTurnedOffAgainWritesNothing() {
        logInDemoMember();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Two clicks return export to off: the label text, no right drawable, a white background
        // and calendar_export 0; a later join still signs the member up on the server but writes
        // no event.
        calendar.findViewById(R.id.inner).performClick();
        calendar.findViewById(R.id.inner).performClick();
        TextView label = calendar.findViewById(R.id.calendar_label);
        assertEquals("Export do kalendára je vypnutý", label.getText().toString());
        assertEquals("Zapnúť export", text(calendar, R.id.text));
        assertNull(label.getCompoundDrawables()[2]);
        assertEquals(Color.WHITE, ((ColorDrawable) label.getBackground()).getColor());
        assertEquals(0, app.getSettings().getInt("calendar_export"));

        TrainingDetailActivity d = openDetail(2);
        clickAndWait(d, R.id.include, "Odhlásiť sa");
        assertEquals(1, api.signedCount(2));
        assertEquals(0, rows("events").getCount());
    }
}
