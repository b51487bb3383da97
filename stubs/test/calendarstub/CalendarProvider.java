/*
 * Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric
 * lacks: one calendar (id 1) and in-memory tables of events and reminders, serving only what
 * CalendarHelper uses (query of calendars, insert and delete of events and reminders) plus queries
 * of its tables. Deleting an event deletes its reminders, as the device's provider does. Tests set
 * it up with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
package calendarstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        ContentValues calendar = new ContentValues();
        calendar.put("name", "Device calendar");
        table("calendars").put(nextId++, calendar);
        table("events");
        table("reminders");
        return true;
    }

    private Map<Long, ContentValues> table(String name) {
        return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    private Map<Long, ContentValues> tableOf(Uri uri) {
        Map<Long, ContentValues> t = tables.get(uri.getPathSegments().get(0));
        if (t == null) throw new IllegalArgumentException("unknown uri " + uri);
        return t;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Map<Long, ContentValues> rows = tableOf(uri);
        Set<String> columns = new LinkedHashSet<>(List.of("_id"));
        for (ContentValues v : rows.values()) columns.addAll(v.keySet());
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (String name : names) values.add(name.equals("_id") ? row.getKey() : row.getValue().get(name));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        tableOf(uri).put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // Selection is ignored and the uri must end in a row id, unlike the device's provider,
        // which also deletes by selection.
        long id = ContentUris.parseId(uri);
        if (tableOf(uri).remove(id) == null) return 0;
        if (uri.getPathSegments().get(0).equals("events")) {
            table("reminders").values().removeIf(r -> Long.valueOf(id).equals(r.getAsLong("event_id")));
        }
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("CalendarHelper updates nothing");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
