// Stand-in for the device's calendar provider (test scope), which is the device's part and can't be had under
// Robolectric. It serves the calendars, events and reminders tables of CalendarContract from SQLite.
package com.telvelia.agent.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Checks no calendar permission and lets any caller insert calendars, unlike the platform's
 * provider, which accepts that insert only with the sync-adapter parameters.
 */
public class CalendarProviderStandIn extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With no database name, SQLite keeps these tables in memory, so they vanish with the
        // process, unlike the platform's provider, which keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                        + CalendarContract.Calendars.ACCOUNT_NAME + " TEXT, "
                        + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CalendarContract.Events.CALENDAR_ID + " INTEGER, "
                        + CalendarContract.Events.TITLE + " TEXT, "
                        + CalendarContract.Events.DESCRIPTION + " TEXT, "
                        + CalendarContract.Events.DTSTART + " INTEGER, "
                        + CalendarContract.Events.DTEND + " INTEGER, "
                        + CalendarContract.Events.EVENT_LOCATION + " TEXT, "
                        + CalendarContract.Events.ALL_DAY + " INTEGER DEFAULT 0, "
                        + CalendarContract.Events.HAS_ALARM + " INTEGER DEFAULT 0, "
                        + CalendarContract.Events.RRULE + " TEXT, "
                        + CalendarContract.Events.EXRULE + " TEXT, "
                        + CalendarContract.Events.EVENT_TIMEZONE + " TEXT NOT NULL)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + CalendarContract.Reminders.EVENT_ID + " INTEGER, "
                        + CalendarContract.Reminders.MINUTES + " INTEGER, "
                        + CalendarContract.Reminders.METHOD + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a URI names (calendars, events or reminders). */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection narrowed to the row id when the URI ends with one. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform's provider, which names a MIME type for
        // each of its tables.
        return null;
    }
}
