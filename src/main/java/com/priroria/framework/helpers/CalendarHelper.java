package com.priroria.framework.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.priroria.framework.BaseSettings;
import com.priroria.framework.models.Training;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class CalendarHelper
 */
public class CalendarHelper {

    private Context context;
    private BaseSettings settings;

    public CalendarHelper(Context c, BaseSettings s) {
        context = c;
        settings = s;
    }

    /**
     * Return calendar content URI
     *
     * @return
     */
    private String getCalendarUriBase() {

        String calendarUriBase = null;
        // Probes the older calendar authority first, then com.android.calendar. A query that
        // throws counts as one returning no cursor, and null is returned when neither answers.
        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;
        try {
            managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
        } catch (Exception e) {
        }
        if (managedCursor != null) {
            managedCursor.close();
            calendarUriBase = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
            } catch (Exception e) {
            }
            if (managedCursor != null) {
                managedCursor.close();
                calendarUriBase = "content://com.android.calendar/";
            }

        }

        return calendarUriBase;
    }

    /**
     * Remove event for the training
     *
     * @param training
     */
    public void removeEventForTraining(Training training) {
        // Relies on the event id that addEvent stored under "event" plus the training id, and
        // clears it once the event is deleted.
        Uri eventsUri = Uri.parse(this.getCalendarUriBase() + "events");
        Uri eventUri = ContentUris.withAppendedId(eventsUri, this.getEventId(training));
        context.getContentResolver().delete(eventUri, null, null);
        this.setEvent(0, training);
    }

    /**
     * Add event for the training
     *
     * @param description
     */
    public void addEvent(Training training, String description) throws Exception {

        Calendar cal = Calendar.getInstance();

        Uri EVENTS_URI = Uri.parse(this.getCalendarUriBase() + "events");
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Events are always written to calendar id 1.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, training.getName() + " - " + settings.getValue("selected_gym_name"));
        values.put(CalendarContract.Events.ALL_DAY, 0);

        // event date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Start and end must match yyyy-MM-dd HH:mm:ss and are read in the default time zone. A
        // mismatch makes parse throw out of addEvent.
        Date start = sdf.parse(training.getStart());
        Date end = sdf.parse(training.getEnd());

        // Calendar is used only to turn each Date into epoch milliseconds for DTSTART and DTEND.
        cal.setTime(start);
        values.put(CalendarContract.Events.DTSTART, cal.getTimeInMillis());
        cal.setTime(end);
        values.put(CalendarContract.Events.DTEND, cal.getTimeInMillis());

        // other
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // This is the same zone the start and end strings were parsed in.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());

        // saving the event
        Uri event = cr.insert(EVENTS_URI, values);

        // set event id
        int eventId = Integer.parseInt(event.getLastPathSegment());
        // The row id from the insert URI is saved so that checkIfEventExists and
        // removeEventForTraining can find the event later.
        this.setEvent(eventId, training);

        // Reminder setup
        Uri REMINDERS_URI = Uri.parse(this.getCalendarUriBase() + "reminders");
        values = new ContentValues();
        // The reminder must point at the event just inserted, so it can only be added after that
        // insert.
        values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // reminder fixed at 3 hours before the event
        values.put(CalendarContract.Reminders.MINUTES, 60 * 3);
        cr.insert(REMINDERS_URI, values);

    }

    /**
     * Return if user is using calendar export
     *
     * @return
     */
    public Boolean calendarExporting() {

        // Any stored value other than 0 means export is on.
        if (settings.getInt("calendar_export") == 0) {
            return false;
        }

        return true;
    }

    /**
     * Set calendar exporting in base settings
     *
     * @return
     */
    public Boolean setCalendarExport(int status) {

        return settings.setInt("calendar_export", status);
    }

    /**
     * Check if event exists
     *
     * @param training
     */
    public Boolean checkIfEventExists(Training training) {
        // A stored id of 0 counts as no event.
        if (settings.getLong("event" + training.getId()) == 0) {
            return false;
        }

        return true;
    }

    /**
     * Get Event id based on training id
     *
     * @param training
     * @return
     */
    private Long getEventId(Training training) {
        return settings.getLong("event" + training.getId());
    }

    /**
     * Set event id based on the training id
     *
     * @param id
     * @param training
     * @return
     */
    private Boolean setEvent(long id, Training training) {

        return settings.setLong("event" + training.getId(), id);
    }

}
