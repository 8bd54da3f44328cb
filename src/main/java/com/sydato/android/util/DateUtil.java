/*
 * Date helpers in three groups. parse accepts the ISO 8601 variants the public parsers pass it and
 * returns null for anything it cannot read. The label methods format through Android's DateUtils
 * and DateFormat or through per-call formatters in a chosen zone. The day arithmetic turns
 * Calendars into Joda LocalDates to count days and rebuilds midnight GMT Calendars. timeFormat is
 * shared state: initializeTimeFormatter should run before time labels are made, and timeIn clones
 * it so that a label's zone never leaks into the shared instance.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing of the ISO 8601 dates the guides and the API use, and localized date labels.
 */
public class DateUtil {

    /** UTC with a literal "Z", e.g. 2015-06-01T09:30:00Z. Not thread-safe, like any SimpleDateFormat. */
    public static final SimpleDateFormat iso8601WithT_Formatter = newFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));

    private static final int DEFAULT_DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;

    /**
     * Until initializeTimeFormatter runs, this uses the JVM locale's short time style rather than
     * the device's 12/24-hour setting.
     */
    private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /** Makes the time labels follow the device's 12/24-hour setting. */
    public static void initializeTimeFormatter(Context context) {
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    // ----- parsing -----

    /** Parses "yyyy-MM-dd HH:mm:ss" (or with a "T") in the device zone; null if unparseable. */
    public static Date iso8601ToDate(String date) {
        return iso8601ToDate(date, TimeZone.getDefault());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or with a "T") as a wall time in timeZone; null if unparseable. */
    public static Date iso8601ToDate(String date, TimeZone timeZone) {
        return parse(date, timeZone);
    }

    /** Parses "yyyy-MM-ddTHH:mm:ss" with an optional zone ("Z", "+02:00"); no zone means the device zone. */
    public static Date iso8601WithT_ToDate(String date) {
        return iso8601WithT_ToDate(date, TimeZone.getDefault());
    }

    /** Like {@link #iso8601WithT_ToDate(String)}; a string with no zone is read in timeZone. */
    public static Date iso8601WithT_ToDate(String date, TimeZone timeZone) {
        return parse(date, timeZone);
    }

    public static String dateToIso8601String(Date date) {
        // Locking the shared formatter keeps concurrent callers of this method from corrupting its
        // internal state.
        synchronized (iso8601WithT_Formatter) {
            return iso8601WithT_Formatter.format(date);
        }
    }

    /**
     * Accepts date, date-time with "T" or space, optional fraction and optional zone suffix.
     */
    private static Date parse(String value, TimeZone timeZone) {
        if (TextUtils.isEmpty(value)) return null;
        // Replacing spaces lets one path read both "2015-06-01 09:30:00" and
        // "2015-06-01T09:30:00".
        String s = value.trim().replace(' ', 'T');
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        if (s.endsWith("Z")) {
            zone = TimeZone.getTimeZone("UTC");
            s = s.substring(0, s.length() - 1);
        } else {
            // The dashes inside the date sit at indexes 4 and 7, so only a sign past index 10
            // marks an offset. "2015-06-01T09:30:00+02:00" has its + at 19, so it is read in
            // GMT+02:00 after the suffix is cut off.
            int sign = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
            if (sign > 10) {
                // an offset such as +02:00 or -0500 after the time
                zone = TimeZone.getTimeZone("GMT" + s.substring(sign));
                s = s.substring(0, sign);
            }
        }
        // Fractional seconds are cut only after any zone suffix is gone, so "09:30:00.123Z" still
        // yields UTC.
        int dot = s.indexOf('.');
        if (dot > 0) s = s.substring(0, dot);
        // The pattern follows the length left: 10 characters is a bare date, up to 16 adds hours
        // and minutes, and anything longer expects seconds.
        String pattern = s.length() <= 10 ? "yyyy-MM-dd" : s.length() <= 16 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd'T'HH:mm:ss";
        try {
            // A new formatter per call keeps parse free of shared state between threads.
            return newFormat(pattern, zone).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat newFormat(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        // Strict parsing turns out-of-range fields, such as month 13, into a ParseException and so
        // into null, instead of rolling them over.
        format.setLenient(false);
        return format;
    }

    // ----- labels -----

    /** Medium date, e.g. "Jun 1, 2015". */
    public static String getDateString(Date date) {
        // Uses the JVM default locale and zone, with no Context involved.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatDateTime(Context context, Date date) {
        return formatDateTime(context, date, DEFAULT_DATE_FLAGS);
    }

    /** flags are android.text.format.DateUtils FORMAT_* flags. */
    public static String formatDateTime(Context context, long millis, int flags) {
        return DateUtils.formatDateTime(context, millis, flags);
    }

    public static String formatDateTime(Context context, Date date, int flags) {
        return DateUtils.formatDateTime(context, date.getTime(), flags);
    }

    public static String formatDateRange(Context context, Date start, Date end) {
        return formatDateRange(context, start, end, DEFAULT_DATE_FLAGS);
    }

    /**
     * Without a time in the flags the end day counts in full; DateUtils would otherwise drop an
     * end day that starts at midnight.
     */
    public static String formatDateRange(Context context, Date start, Date end, int flags) {
        long endMillis = end.getTime();
        // An end at midnight of 3 June moves to 00:00:00.001, so a 1 to 3 June range shows its
        // last day; equal or reversed ends are left as they are.
        if ((flags & DateUtils.FORMAT_SHOW_TIME) == 0 && endMillis > start.getTime()) {
            endMillis += 1;
        }
        return DateUtils.formatDateRange(context, start.getTime(), endMillis, flags);
    }

    public static String formatTime(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getLocalizedDateString(Context context, Date date) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
    }

    public static String getLocalizedDateTime(Context context, Date date) {
        return getLocalizedDateString(context, date) + " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /** e.g. "Jun 1, 2015 9:00 AM - 10:30 AM" */
    public static String getLocalizedDateTimeRangeSameDay(Context context, Date start, Date end) {
        DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
        return getLocalizedDateString(context, start) + " " + time.format(start) + " - " + time.format(end);
    }

    /** Weekday, date and time in timeZone, e.g. "Mon, Jun 1 9:00 AM". */
    public static String getDateTimeString(Date date, TimeZone timeZone) {
        return dayFormat(timeZone).format(date) + " " + timeIn(timeZone).format(date);
    }

    /**
     * A range in timeZone. The end's date is shown only when it falls on another day, unless
     * alwaysShowEndDate is set.
     */
    public static String getDateTimeRangeString(Date start, Date end, TimeZone timeZone, boolean alwaysShowEndDate) {
        DateFormat day = dayFormat(timeZone);
        String endDay = day.format(end);
        // Days are compared as formatted text in timeZone, so the test follows that zone's
        // calendar rather than the device's.
        boolean sameDay = day.format(start).equals(endDay);
        String endText = (sameDay && !alwaysShowEndDate ? "" : endDay + " ") + timeIn(timeZone).format(end);
        return getDateTimeString(start, timeZone) + " - " + endText;
    }

    private static DateFormat dayFormat(TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format;
    }

    private static DateFormat timeIn(TimeZone timeZone) {
        // Cloning keeps setTimeZone from changing the shared timeFormat used by other labels.
        DateFormat format = (DateFormat) timeFormat.clone();
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format;
    }

    // ----- day arithmetic -----

    /** Whole days between the two times, with each day starting hourOffset hours after midnight. */
    public static int getDaysBetween(LocalDateTime start, LocalDateTime end, int hourOffset) {
        // With hourOffset 4, 02:00 on 2 June counts as 1 June and 05:00 on 3 June as 3 June,
        // giving 2.
        return Days.daysBetween(start.minusHours(hourOffset).toLocalDate(), end.minusHours(hourOffset).toLocalDate()).getDays();
    }

    /** Number of calendar days from first to last, both counted: the same day gives 1. */
    public static int getDateRange(Calendar first, Calendar last) {
        // Only the year, month and day fields in each Calendar's own zone count; times are
        // ignored.
        return Days.daysBetween(toLocalDate(first), toLocalDate(last)).getDays() + 1;
    }

    /** The same calendar day at 00:00 in GMT. */
    public static Calendar getSameDateInGMT(Calendar calendar) {
        return localDateToGMTCalendar(toLocalDate(calendar));
    }

    public static List<Calendar> getSameDatesInGMT(List<Calendar> calendars) {
        List<Calendar> result = new ArrayList<Calendar>(calendars.size());
        for (Calendar calendar : calendars) {
            result.add(getSameDateInGMT(calendar));
        }
        return result;
    }

    /** Copies set to 00:00:00.000 in their own zones. */
    public static List<Calendar> getTimeRemovedDates(List<Calendar> calendars) {
        List<Calendar> result = new ArrayList<Calendar>(calendars.size());
        for (Calendar calendar : calendars) {
            // Each Calendar is cloned so the caller's list entries stay unchanged.
            Calendar copy = (Calendar) calendar.clone();
            copy.set(Calendar.HOUR_OF_DAY, 0);
            copy.set(Calendar.MINUTE, 0);
            copy.set(Calendar.SECOND, 0);
            copy.set(Calendar.MILLISECOND, 0);
            result.add(copy);
        }
        return result;
    }

    public static Calendar localDateToGMTCalendar(LocalDate date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the time fields and milliseconds left over from getInstance, so the
        // result is exactly midnight GMT.
        calendar.clear();
        calendar.set(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        return calendar;
    }

    public static List<Calendar> localDatesToGMTCalendars(List<LocalDate> dates) {
        List<Calendar> result = new ArrayList<Calendar>(dates.size());
        for (LocalDate date : dates) {
            result.add(localDateToGMTCalendar(date));
        }
        return result;
    }

    private static LocalDate toLocalDate(Calendar calendar) {
        // Calendar months start at 0 and LocalDate months at 1.
        return new LocalDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
