/*
 * Reads, adds, updates and deletes device calendar events and their reminders through the
 * CalendarContract content provider, and converts iCalendar RRULE text to and from RecurrenceRule
 * objects. Events written by addEventToCalendar and updateEvent carry the app's package name at
 * the start of their description, and readCalendarEvents returns only rows whose description
 * contains that name, stripping it before returning. The parsed rule is kept on
 * CalendarEvent.rule, and buildRule turns it back into RRULE text when writing. Integer repeat
 * types and weekday numbers used by callers map to Frequency and Day through setFrequency,
 * formatRepeatType, setDays and parseRepeatDaysToIntList. updateEvent and disableReminder let
 * provider exceptions reach the caller, while the other public provider calls catch them and
 * return an empty or partial list, -1, false or nothing.
 */
package com.telvelia.agent.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.nesun.xdroidmvp.log.XLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static helpers and keeps no state between calls, so every call queries the provider
 * afresh.
 */
public class CalendarReader {
    /**
     * Repeat-type codes shared by setFrequency and formatRepeatType: 0 means no repetition (null
     * frequency), 1 daily and 2 weekly, while monthly (3) and the codes 4 to 7 appear only as bare
     * numbers in those methods.
     */
    public static final int REPEAT_TYPE_ONE_DAY = 0;
    public static final int REPEAT_TYPE_ALL_DAY = 1;
    public static final int REPEAT_TYPE_WEEK = 2;
    /**
     * One event row as read by readCalendarEvents or as passed to addEventToCalendar and
     * updateEvent. rRule holds the provider's raw text and rule its parsed form, and both write
     * methods serialise rule through buildRule, not rRule, so edits must go to rule.
     */
    public static class CalendarEvent {
        public long id;
        public String title;
        public String description;
        public long startTime;
        public long endTime;
        public String location;
        public boolean isAllDay;
        public boolean hasAlarm;
        public String calendarName;
        public String rRule;
        public String exRule;
        public RecurrenceRule rule;
        /**
         * Filled on read by getEventReminders; the write methods do not look at it, and reminders
         * are written separately through addReminder.
         */
        public List<ReminderInfo> reminderInfos;

        /**
         * Re-parses rRule instead of using the rule field, then maps each BYDAY entry through
         * formatDayNumber, whose index starts at Monday: "FREQ=WEEKLY;BYDAY=MO,SU" gives [0, 6].
         * Occurrence prefixes such as the 2 in "2TU" are dropped. Returns null, not an empty list,
         * for an empty rule or one without BYDAY.
         */
        public List<Integer> parseRepeatDaysToIntList() {
            if (rRule == null || rRule.isEmpty()) {
                return null;
            }
            // parseRRule throws on an unknown FREQ or day name or a non-numeric value, so this
            // method throws too.
            RecurrenceRule rule = parseRRule(rRule);
            ByDayRule[] days = rule.byDay;
            if (days == null || days.length == 0) {
                return null;
            }
            List<Integer> dayInts = new ArrayList<>();
            for (ByDayRule day : days) {
                dayInts.add(formatDayNumber(day));
            }
            return dayInts;
        }

        /**
         * Writes only FREQ and BYDAY; interval, count, until and occurrence numbers are not
         * carried over, so "2TU" is written as plain "TU". A WEEKLY rule with days MO and WE
         * yields "FREQ=WEEKLY;BYDAY=MO,WE". Returns null when there is no rule or no frequency,
         * and the write methods store that null in RRULE.
         */
        public String buildRule() {
            if (rule == null || rule.frequency == null) return null;

            StringBuilder rrule = new StringBuilder();
            rrule.append("FREQ=").append(rule.frequency.name());

            // 添加星期几规则
            if (rule.byDay != null && rule.byDay.length > 0) {
                rrule.append(";BYDAY=");
                for (int i = 0; i < rule.byDay.length; i++) {
                    if (i > 0) rrule.append(",");
                    rrule.append(rule.byDay[i].day.name());
                }
            }
            return rrule.toString();
        }

        /**
         * Debug text only: the times are shown through Date.toString in the default zone, and the
         * description and rule are left out.
         */
        @Override
        public String toString() {
            return "CalendarEvent{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", startTime=" + new Date(startTime) +
                    ", endTime=" + new Date(endTime) +
                    ", location='" + location + '\'' +
                    '}';
        }
    }

    /**
     * Passes selection and selectionArgs unchanged to the Events query and keeps the provider's
     * DTSTART ascending order. Each surviving row gets its reminders, its calendar's display name
     * and a parsed rule, so one call makes one Events query, one Calendars query and one Reminders
     * query per row.
     */
    public static List<CalendarEvent> readCalendarEvents(Context context, String selection, String[] selectionArgs) {
        List<CalendarEvent> events = new ArrayList<>();
        try {
            // This column order fixes the indices read below, from 0 for _ID to 10 for EXRULE;
            // adding or reordering a column means renumbering every cursor getter in the loop.
            String[] projection = new String[]{
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.EVENT_LOCATION,
                    CalendarContract.Events.ALL_DAY,
                    CalendarContract.Events.CALENDAR_ID,
                    CalendarContract.Events.HAS_ALARM,
                    CalendarContract.Events.RRULE,
                    CalendarContract.Events.EXRULE
            };
            Cursor cursor = context.getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    CalendarContract.Events.DTSTART + " ASC"
            );

            if (cursor != null) {
                // Loaded once before the loop, so each row finds its name by map lookup; ids
                // missing from the map give a null calendarName.
                Map<Long, String> calendarNames = getCalendarNames(context); // 获取日历名称
                while (cursor.moveToNext()) {
                    CalendarEvent event = new CalendarEvent();
                    event.id = cursor.getLong(0);
                    // Runs before the description check, so rows skipped just below still cost a
                    // Reminders query.
                    event.reminderInfos = getEventReminders(context, event.id);
                    event.title = cursor.getString(1);
                    event.description = cursor.getString(2);
                    // Rows whose description lacks the package name, that is, events not written
                    // through markedDescription, are skipped entirely.
                    if (TextUtils.isEmpty(event.description) || !event.description.contains(context.getPackageName())) {
                        continue;
                    }
                    // replace removes every occurrence of the package name, not only the leading
                    // marker, so a description that itself contains the name loses it too.
                    event.description = event.description.replace(context.getPackageName(), "");
                    if ("null".equals(event.description)) event.description = "";
                    event.startTime = cursor.getLong(3);
                    event.endTime = cursor.getLong(4);
                    event.location = cursor.getString(5);
                    // The provider stores these flags as integers; only 1 reads as true.
                    event.isAllDay = cursor.getInt(6) == 1;
                    event.hasAlarm = cursor.getInt(8) == 1;
                    long calendarId = cursor.getLong(7); // 日历ID

                    event.rRule= cursor.getString(9);
                    // A null rRule yields a rule with null frequency; malformed text throws, which
                    // the outer catch turns into the end of the whole read.
                    event.rule = parseRRule(event.rRule);
                    event.exRule= cursor.getString(10);
                    event.calendarName = calendarNames.get(calendarId);
                    events.add(event);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Catches failures from the query, the reminder lookups and parseRRule alike, and the
            // list built so far is returned, possibly partial.
            XLog.e("MiuiCalendar", "读取日历事件失败", e);
        }
        return events;
    }
    /**
     * Maps every calendar _ID the provider returns to its display name; on failure the map is
     * empty or partial, and lookups then give null names rather than errors.
     */
    private static Map<Long, String> getCalendarNames(Context context) {
        Map<Long, String> calendarNames = new HashMap<>();
        try {
            String[] projection = new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
            };
            Cursor cursor = context.getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long calendarId = cursor.getLong(0);
                    String displayName = cursor.getString(1);
                    calendarNames.put(calendarId, displayName);
                }
                cursor.close();
            }
        } catch (Exception e) {
            XLog.e("MiuiCalendar", "读取日历名称失败", e);
        }
        return calendarNames;
    }
    /**
     * Deletes the Events row whose _ID equals the given value; every exception, including a
     * missing permission, is swallowed, so the caller cannot tell whether a row was removed.
     */
    public static void deleteEventsByCalendar(Context context,long calendarId) {
        try {
            String selection = CalendarContract.Events._ID+ " = ?";
            String[] selectionArgs = new String[]{String.valueOf(calendarId)};
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(CalendarContract.Events.CONTENT_URI, selection, selectionArgs);
        } catch (Exception e) {}
    }

    /**
     * Turns a reminder offset in minutes into Chinese text by range: 0 is at start, negatives are
     * after start, under 60 stays minutes, under 1440 becomes hours and minutes, and the rest
     * becomes days and hours. For 90, hours 1 and remainder 30 give "活动开始前 1 小时 30 分钟".
     */
    public static String formatReminderTime(int minutes) {
        if (minutes == 0) return "活动开始时";
        if (minutes < 0) return "活动开始后 " + Math.abs(minutes) + " 分钟";
        if (minutes < 60) return "活动开始前 " + minutes + " 分钟";
        if (minutes < 1440) { // 24小时内
            int hours = minutes / 60;
            int remainingMinutes = minutes % 60;
            if (remainingMinutes == 0) {
                return "活动开始前 " + hours + " 小时";
            } else {
                return "活动开始前 " + hours + " 小时 " + remainingMinutes + " 分钟";
            }
        } else { // 超过24小时
            // Whole days, then whole hours of the remainder; leftover minutes are not shown, so
            // 1530 gives days 1 and (1530 % 1440) / 60 = 1, "活动开始前 1 天 1 小时", dropping 30 minutes.
            int days = minutes / 1440;
            int remainingHours = (minutes % 1440) / 60;
            if (remainingHours == 0) {
                return "活动开始前 " + days + " 天";
            } else {
                return "活动开始前 " + days + " 天 " + remainingHours + " 小时";
            }
        }
    }
    /**
     * One Reminders row; methodName is set only by the three-argument constructor, and the
     * no-argument one leaves every field at its default.
     */
    public static class ReminderInfo {
        public long eventId;
        public int minutes;
        public int method;
        public String methodName;

        public ReminderInfo() {}

        public ReminderInfo(long eventId, int minutes, int method) {
            this.eventId = eventId;
            this.minutes = minutes;
            this.method = method;
            this.methodName = getMethodName(method);
        }

        @Override
        public String toString() {
            // Zero and every negative offset print the at-start text, unlike formatReminderTime,
            // which words negative offsets separately.
            return minutes <= 0 ? "开始时提醒" : ("开始前 " + minutes + " 分钟提醒");
        }

        /**
         * Codes 0 to 3 follow CalendarContract.Reminders METHOD_DEFAULT, METHOD_ALERT,
         * METHOD_EMAIL and METHOD_SMS; any other code reads as unknown.
         */
        private String getMethodName(int method) {
            switch (method) {
                case 0: return "默认";
                case 1: return "提醒";
                case 2: return "邮件";
                case 3: return "短信";
                default: return "未知";
            }
        }
    }

    /**
     * Returns the event's reminders in provider order, and an empty list both when there are none
     * and when the query fails, because exceptions are swallowed.
     */
    public static List<ReminderInfo> getEventReminders(Context context, long eventId) {
        List<ReminderInfo> reminders = new ArrayList<>();

        try {
            String[] projection = new String[] {
                    CalendarContract.Reminders.EVENT_ID,
                    CalendarContract.Reminders.MINUTES,
                    CalendarContract.Reminders.METHOD
            };

            String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
            String[] selectionArgs = new String[] { String.valueOf(eventId) };

            Cursor cursor = context.getContentResolver().query(
                    CalendarContract.Reminders.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is EVENT_ID, so the reminder's eventId equals the argument, not the
                    // reminder's own row id.
                    long id = cursor.getLong(0);
                    int minutes = cursor.getInt(1);
                    int method = cursor.getInt(2);

                    ReminderInfo reminder = new ReminderInfo(id, minutes, method);
                    reminders.add(reminder);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return reminders;
    }
    /**
     * 将事件添加到日历
     * @param context 上下文
     * @param event 日历事件对象
     * @return 新创建事件的ID，失败返回-1
     */
    public static long addEventToCalendar(Context context, CalendarEvent event) {
        try {
            // id and reminderInfos are not written; the new row's id is returned instead.
            // HAS_ALARM is set from the flag, but no reminder rows are created here; addReminder
            // does that.
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, event.title);
            values.put(CalendarContract.Events.DESCRIPTION, markedDescription(context, event.description));
            values.put(CalendarContract.Events.DTSTART, event.startTime);
            values.put(CalendarContract.Events.DTEND, event.endTime);
            values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
            values.put(CalendarContract.Events.HAS_ALARM, event.hasAlarm ? 1 : 0);
            values.put(CalendarContract.Events.ALL_DAY, event.isAllDay ? 1 : 0);
            values.put(CalendarContract.Events.RRULE, event.buildRule());
            // Inserts into the first calendar the user may write to; with none, nothing is added.
            long calendarId = getWritableCalendarId(context);
            if (calendarId < 0) {
                return -1;
            }
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // The provider refuses event inserts without EVENT_TIMEZONE, so the device's default
            // zone id is supplied.
            values.put( CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            if (uri != null) {
                // The inserted row's URI ends in its new id, so the last path segment parses to
                // it; a null URI falls through to -1.
                return Long.parseLong(uri.getLastPathSegment());
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException without calendar permission, is printed
            // and gives -1.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The description as stored: the package-name marker that readCalendarEvents looks for, then
     * the text, if any.
     */
    private static String markedDescription(Context context, String description) {
        // With package name p, description "x" is stored as "px" and a null or empty description
        // as "p"; readCalendarEvents strips p again, giving "x" or "".
        return TextUtils.isEmpty(description) ? context.getPackageName() : context.getPackageName() + description;
    }

    /**
     * The id of the first calendar with contributor access or more, or -1 when there is none.
     */
    private static long getWritableCalendarId(Context context) {
        // Sorting by _ID ascending makes the lowest qualifying id win. The cursor is closed by
        // try-with-resources, which skips a null cursor; query exceptions propagate to the catch
        // in addEventToCalendar.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                CalendarContract.Calendars._ID + " ASC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * 更新指定ID的日历事件
     * @param context 上下文
     * @param event 日历事件对象
     * @return 受影响的行数，0表示未更新任何记录
     */
    public static int updateEvent(Context context, CalendarEvent event) {
        // Has no try, so a SecurityException or other provider failure reaches the caller. Only
        // title, description, location, times and RRULE are written; all-day, alarm flag, time
        // zone and calendar stay as stored.
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, event.title);
        // The package-name marker that readCalendarEvents strips is put back, so the event is
        // still read back.
        values.put(CalendarContract.Events.DESCRIPTION, markedDescription(context, event.description));
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.DTSTART, event.startTime);
        values.put(CalendarContract.Events.DTEND, event.endTime);
        // A null from buildRule stores a null RRULE, replacing any rule the event had.
        values.put(CalendarContract.Events.RRULE, event.buildRule());

        // Appending the id targets that single row, so no selection is passed to update.
        Uri updateUri = ContentUris.withAppendedId(
                CalendarContract.Events.CONTENT_URI, event.id);

        return contentResolver.update(updateUri, values, null, null);
    }
    /**
     * 为指定事件添加提醒
     * @param context 上下文
     * @param eventId 事件ID
     * @param minutes 提前提醒的分钟数
     * @return 是否添加成功
     */
    public static boolean addReminder(Context context, long eventId, int minutes) {
        // Replaces rather than adds: every existing reminder of the event is deleted first, then
        // one METHOD_ALERT reminder with the given minutes is inserted, so after success the event
        // has exactly one reminder, and a second call keeps only the later minutes.
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.MINUTES, minutes);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            ContentResolver contentResolver = context.getContentResolver();
            int count = contentResolver.delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + "=?",
                    new String[]{
                            String.valueOf(eventId)
                    });
            if (count < 0) {
                return false;
            }
            // A null URI gives false; because the delete already ran, the event is then left
            // without reminders. Exceptions are printed and also give false.
            Uri uri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
            return uri != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 禁用（删除）指定事件的所有提醒
     * @param context 上下文
     * @param eventId 事件ID
     * @return 受影响的行数
     */
    public static int disableReminder(Context context, long eventId) {
        // The same delete as the first step of addReminder, without a try, so provider exceptions
        // reach the caller; it returns 0 when the event had no reminders.
        ContentResolver contentResolver = context.getContentResolver();
        // 删除该事件所有提醒
        return contentResolver.delete(
                CalendarContract.Reminders.CONTENT_URI,
                CalendarContract.Reminders.EVENT_ID + " = ?",
                new String[]{String.valueOf(eventId)}
        );
    }
    /**
     * Fields absent from the parsed text keep the defaults below, and the arrays and until stay
     * null. Only frequency and byDay are used by buildRule, toString and the repeat-type and
     * weekday conversions.
     */
    public static class RecurrenceRule {
        public Frequency frequency;          // 频率类型
        public int count = -1;               // 重复次数 (-1 无限)
        public int interval = 1;             // 间隔周期
        public Day weekStart = Day.SU;       // 周起始日 (默认周日)

        /**
         * Set through parseDate, so it is also null when the UNTIL value fails to parse.
         */
        public Date until;                   // 结束日期

        // 各种BY规则
        public int[] bySecond;               // 秒 (0-59)
        public int[] byMinute;               // 分钟 (0-59)
        public int[] byHour;                 // 小时 (0-23)
        public ByDayRule[] byDay;            // 星期规则
        public int[] byMonthDay;             // 月中的天 (-31到-1, 1-31)
        public int[] byYearDay;              // 年中的天 (-366到-1, 1-366)
        public int[] byWeekNo;               // 年周数 (-53到-1, 1-53)
        public int[] byMonth;                // 月 (1-12)
        public int[] bySetPos;               // 时间段内位置索引

        @Override
        public String toString() {
            // Chinese summary, for example WEEKLY with MO and WE gives "按周重复;星期一,星期三"; occurrence
            // numbers are not shown.
            StringBuilder sb = new StringBuilder();
            sb.append(formatFrequency(frequency));
            if (byDay != null && byDay.length > 0) {
                sb.append(";");
                for (int i = 0; i < byDay.length; i++) {
                    if (i > 0) sb.append(",");
                    sb.append(formatDay(byDay[i]));
                }
            }
            return sb.toString();
        }

        /**
         * Inverse of formatRepeatType for codes 0 to 3 only; any other code leaves frequency as it
         * was, so the codes 4 to 7 do not bring back SECONDLY, MINUTELY, HOURLY or YEARLY.
         */
        public void setFrequency(int repeatType) {
            switch (repeatType) {
                case REPEAT_TYPE_ONE_DAY:
                    this.frequency = null;
                    break;
                case REPEAT_TYPE_ALL_DAY:
                    this.frequency = Frequency.DAILY;
                    break;
                case REPEAT_TYPE_WEEK:
                    this.frequency = Frequency.WEEKLY;
                    break;
                case 3:
                    this.frequency = Frequency.MONTHLY;
                    break;
            }
        }

        /**
         * Replaces byDay with one entry per number, read through formatNumber2Day (0 is SU through
         * 6 is SA, other values MO) with occurrence 0, so [1, 3] gives MO and WE. The list must be
         * non-null; an empty list gives an empty array, which buildRule and toString treat as no
         * days.
         */
        public void setDays(List<Integer> repeatDays) {
            // 设置周重复的具体日期
            byDay = new ByDayRule[repeatDays.size()];
            for (int i = 0; i < repeatDays.size(); i++) {
                byDay[i] = new ByDayRule();
                byDay[i].day = formatNumber2Day(repeatDays.get(i));
            }
        }
    }

    // 频率类型枚举
    public enum Frequency {
        /**
         * Constant names must match RRULE FREQ values exactly, since parseRRule reads them with
         * valueOf and buildRule writes them with name().
         */
        SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY
    }

    // 星期枚举
    public enum Day {
        /**
         * Names are the two-letter RRULE weekday codes read by valueOf in parseByDay and for WKST,
         * and written by name() in buildRule.
         */
        SU, MO, TU, WE, TH, FR, SA
    }

    // 带序号的星期规则 (如 "2TU" = 第二个星期二)
    public static class ByDayRule {
        /**
         * 0 stands for no numeric prefix and is left out by toString.
         */
        public int occurrence = 0;     // 序号 (0或正负值)
        public Day day;                // 星期

        @Override
        public String toString() {
            // Gives "2TU" or "-1FR" with a prefix, and "TU" without one.
            return (occurrence != 0 ? occurrence : "") + day.name();
        }
    }

    /**
     * Accepts text with or without the "RRULE:" prefix and splits it on ';' into KEY=VALUE parts.
     * Keys are trimmed and upper-cased, values only trimmed, so FREQ and WKST values must already
     * be upper-case. Parts without '=' and unknown keys are skipped, and a repeated key overwrites
     * the earlier one. Null or empty input yields the defaults with null frequency; an unknown
     * enum value or a non-numeric number throws to the caller.
     */
    public static RecurrenceRule parseRRule(String rruleStr) {
        RecurrenceRule rule = new RecurrenceRule();
        // 非重复事件没有规则
        if (rruleStr == null) {
            return rule;
        }
        if (rruleStr.startsWith("RRULE:")) {
            rruleStr = rruleStr.substring("RRULE:".length());
        }
        String[] parts = rruleStr.split(";");

        for (String part : parts) {
            // Limit 2 keeps any later '=' inside the value.
            String[] keyValue = part.split("=", 2);
            if (keyValue.length != 2) continue;

            String key = keyValue[0].trim().toUpperCase();
            String value = keyValue[1].trim();

            switch (key) {
                case "FREQ":
                    rule.frequency = Frequency.valueOf(value);
                    break;
                case "COUNT":
                    rule.count = Integer.parseInt(value);
                    break;
                case "INTERVAL":
                    rule.interval = Integer.parseInt(value);
                    break;
                case "UNTIL":
                    rule.until = parseDate(value);
                    break;
                case "BYSECOND":
                    rule.bySecond = parseIntArray(value);
                    break;
                case "BYMINUTE":
                    rule.byMinute = parseIntArray(value);
                    break;
                case "BYHOUR":
                    rule.byHour = parseIntArray(value);
                    break;
                case "BYDAY":
                    rule.byDay = parseByDay(value);
                    break;
                case "BYMONTHDAY":
                    rule.byMonthDay = parseIntArray(value);
                    break;
                case "BYYEARDAY":
                    rule.byYearDay = parseIntArray(value);
                    break;
                case "BYWEEKNO":
                    rule.byWeekNo = parseIntArray(value);
                    break;
                case "BYMONTH":
                    rule.byMonth = parseIntArray(value);
                    break;
                case "BYSETPOS":
                    rule.bySetPos = parseIntArray(value);
                    break;
                case "WKST":
                    rule.weekStart = Day.valueOf(value);
                    break;
            }
        }

        return rule;
    }

    // 辅助方法：解析日期
    private static Date parseDate(String dateStr) {
        // Picks a pattern by shape: with 'T' and a trailing 'Z' the value is read as UTC
        // date-time, with 'T' alone as date-time in the default zone, otherwise as a date at local
        // midnight. Unparseable text prints a trace and gives null.
        try {
            SimpleDateFormat format;
            if (dateStr.contains("T")) {
                if (dateStr.endsWith("Z")) {
                    format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                } else {
                    format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                }
            } else {
                format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            }
            return format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 辅助方法：解析整数数组
    private static int[] parseIntArray(String str) {
        // Parts are not trimmed, so "1, 2" throws NumberFormatException, as does an empty value;
        // signed numbers such as "-1" parse.
        String[] parts = str.split(",");
        int[] array = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            array[i] = Integer.parseInt(parts[i]);
        }
        return array;
    }

    // 辅助方法：解析BYDAY规则
    private static ByDayRule[] parseByDay(String str) {
        // Entries are trimmed; one longer than two characters that starts with a digit or '-' has
        // its numeric prefix read up to the first other character. "2TU" stops at position 1,
        // giving occurrence 2 and TU; "-1FR" stops at 2, giving -1 and FR. Shorter or letter-first
        // entries are plain day names, which must be upper-case or valueOf throws.
        String[] parts = str.split(",");
        ByDayRule[] rules = new ByDayRule[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            ByDayRule rule = new ByDayRule();
            if (part.length() > 2 && (Character.isDigit(part.charAt(0)) || part.charAt(0) == '-')) {
                int pos = 1;
                while (pos < part.length() && (Character.isDigit(part.charAt(pos)) || part.charAt(pos) == '-')) {
                    pos++;
                }
                int occurrence = Integer.parseInt(part.substring(0, pos));
                String dayPart = part.substring(pos);
                rule.occurrence = occurrence;
                rule.day = Day.valueOf(dayPart);
            } else {
                rule.day = Day.valueOf(part);
            }
            rules[i] = rule;
        }
        return rules;
    }

    /**
     * Chinese label for each frequency; the argument must be non-null, since switching on null
     * throws NullPointerException.
     */
    public static String formatFrequency(Frequency frequency){
        switch (frequency){
            case SECONDLY:
                return "按秒重复";
            case MINUTELY:
                return "按分钟重复";
            case HOURLY:
                return "按小时重复";
            case DAILY:
                return "每天重复";
            case WEEKLY:
                return "按周重复";
            case MONTHLY:
                return "按月重复";
            case YEARLY:
                return "按年重复";
            default:
                return "";
        }
    }

    /**
     * Null, DAILY, WEEKLY and MONTHLY give 0 to 3, the codes setFrequency accepts; SECONDLY,
     * MINUTELY, HOURLY and YEARLY give 4, 5, 6 and 7.
     */
    public static int formatRepeatType(Frequency frequency){
        if (frequency == null) {
            return REPEAT_TYPE_ONE_DAY;
        }
        switch (frequency){
            case SECONDLY:
                return 4;
            case MINUTELY:
                return 5;
            case HOURLY:
                return 6;
            case DAILY:
                return REPEAT_TYPE_ALL_DAY;
            case WEEKLY:
                return REPEAT_TYPE_WEEK;
            case MONTHLY:
                return 3;
            case YEARLY:
                return 7;
            default:
                return REPEAT_TYPE_ONE_DAY;
        }
    }

    /**
     * Chinese weekday name; the occurrence is ignored, so "2TU" and "TU" both give 星期二.
     */
    private static String formatDay(ByDayRule day){
        switch (day.day){
            case SU:
                return "星期日";
            case MO:
                return "星期一";
            case TU:
                return "星期二";
            case WE:
                return "星期三";
            case TH:
                return "星期四";
            case FR:
                return "星期五";
            case SA:
                return "星期六";
            default:
                return "";

        }
    }

    /**
     * Monday-based index, MO 0 through SU 6, ignoring the occurrence; parseRepeatDaysToIntList
     * builds its list with it.
     */
    public static int formatDayNumber(ByDayRule day){
        switch (day.day){
            case SU:
                return 6;
            case MO:
                return 0;
            case TU:
                return 1;
            case WE:
                return 2;
            case TH:
                return 3;
            case FR:
                return 4;
            case SA:
                return 5;
            default:
                return 0;

        }
    }

    /**
     * Sunday-based, 0 is SU through 6 is SA; any other number gives MO. setDays reads its numbers
     * through it.
     */
    public static Day formatNumber2Day(int number){
        switch (number){
            case 0:
                return Day.SU;
            case 1:
                return Day.MO;
            case 2:
                return Day.TU;
            case 3:
                return Day.WE;
            case 4:
                return Day.TH;
            case 5:
                return Day.FR;
            case 6:
                return Day.SA;
            default:
                return Day.MO;
        }
    }
}
