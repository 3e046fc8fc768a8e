/*
 * Runs CalendarReader against a CalendarProviderStandIn that is registered for the calendar
 * authority before each test and seeded with two calendars. One test takes a weekly event through
 * every stage in order: add, reminders, read, update and delete. After each change it reads the
 * events back through readCalendarEvents. The other test calls parseRRule on strings alone,
 * without the provider.
 */
package com.telvelia.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;

import com.telvelia.agent.App;
import com.telvelia.agent.standin.CalendarProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarReaderTest {
    private final Context context = App.getContext();

    /** The device's calendar app has a read-only calendar, id 1, and the user's own, id 2. */
    @Before
    public void deviceCalendar() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // The read-only calendar is inserted first. The later assertion on calendarName expects
        // the new event to be stored in the owner-access calendar, not this one.
        addCalendar("节假日", CalendarContract.Calendars.CAL_ACCESS_READ);
        addCalendar("我的日历", CalendarContract.Calendars.CAL_ACCESS_OWNER);
    }

    private void addCalendar(String name, int accessLevel) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    @Test
    public void weeklyEventWithAReminderIsAddedReadUpdatedAndDeleted() {
        CalendarReader.CalendarEvent event = new CalendarReader.CalendarEvent();
        event.title = "晨跑";
        event.description = "公园";
        // The start is in epoch milliseconds. The end is one hour later, since 3,600,000 ms = 60 ×
        // 60 × 1000.
        event.startTime = 1_800_000_000_000L;
        event.endTime = event.startTime + 3_600_000L;
        event.rule = new CalendarReader.RecurrenceRule();
        event.rule.setFrequency(CalendarReader.REPEAT_TYPE_WEEK);
        event.rule.setDays(Arrays.asList(1, 3)); // Sunday-based: MO, WE
        // The returned id is used later by the reminder calls and by the delete.
        long id = CalendarReader.addEventToCalendar(context, event);
        assertTrue(id > 0);
        assertTrue(CalendarReader.addReminder(context, id, 15));
        // Two reminders are added, but the read below expects only one, the 30-minute reminder
        // added last.
        assertTrue(CalendarReader.addReminder(context, id, 30));

        // Both filter arguments are null, and the test expects the one event added above to come
        // back.
        List<CalendarReader.CalendarEvent> read = CalendarReader.readCalendarEvents(context, null, null);
        assertEquals(1, read.size());
        CalendarReader.CalendarEvent stored = read.get(0);
        assertEquals("晨跑", stored.title);
        assertEquals("公园", stored.description);
        assertEquals("我的日历", stored.calendarName);
        // The days 1 and 3 given to setDays come back as the weekday codes MO and WE in the stored
        // rule string.
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", stored.rRule);
        // Each day moves down by one between the two numberings: Sunday-based 1 gives 0 and 3
        // gives 2.
        assertEquals(Arrays.asList(0, 2), stored.parseRepeatDaysToIntList()); // Monday-based
        assertEquals(1, stored.reminderInfos.size());
        assertEquals(30, stored.reminderInfos.get(0).minutes);

        stored.title = "夜跑";
        stored.description = "操场";
        // The update is made on the object that was read, so it carries the stored event's
        // identity, and the test expects a result of 1.
        assertEquals(1, CalendarReader.updateEvent(context, stored));
        CalendarReader.CalendarEvent updated = CalendarReader.readCalendarEvents(context, null, null).get(0);
        assertEquals("夜跑", updated.title);
        assertEquals("操场", updated.description);

        CalendarReader.deleteEventsByCalendar(context, id);
        // After the delete with the id from addEventToCalendar, reading the events back gives an
        // empty list.
        assertTrue(CalendarReader.readCalendarEvents(context, null, null).isEmpty());
    }

    @Test
    public void rruleParsingCoversDailyWeeklyAndABadRule() {
        // The rule keeps its leading RRULE: prefix here. With no BYDAY part, byDay stays null
        // while INTERVAL and COUNT are read as numbers.
        CalendarReader.RecurrenceRule daily = CalendarReader.parseRRule("RRULE:FREQ=DAILY;INTERVAL=2;COUNT=5");
        assertEquals(CalendarReader.Frequency.DAILY, daily.frequency);
        assertEquals(2, daily.interval);
        assertEquals(5, daily.count);
        assertNull(daily.byDay);

        // With no prefix, BYDAY entries may carry an occurrence number: 2TU keeps its text through
        // toString, and -1FR gives occurrence -1.
        CalendarReader.RecurrenceRule weekly = CalendarReader.parseRRule("FREQ=WEEKLY;BYDAY=MO,2TU,-1FR");
        assertEquals(CalendarReader.Frequency.WEEKLY, weekly.frequency);
        assertEquals("2TU", weekly.byDay[1].toString());
        assertEquals(-1, weekly.byDay[2].occurrence);

        // The frequency value must be upper case. A lower-case weekly is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CalendarReader.parseRRule("FREQ=weekly"));
    }
}
