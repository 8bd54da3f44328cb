/*
 * Static helpers for a guide's event schedule screens. They parse track id lists from event fields
 * and fragment argument bundles, decide whether an event is standard or multi-day after shifting
 * its times back by an hour offset, and build localized date, time and reminder labels. Other
 * helpers read and write schedule state kept in intent extras, argument bundles and a "SCHEDULE"
 * shared preferences file keyed per guide. The My Schedule helpers save or hide schedule items
 * through DAO sessions, set or cancel AlarmManager broadcasts keyed by event id, find time
 * conflicts among saved events, and sync changes only while a user is logged in. initialize fills
 * the shared time format that the deprecated getDateTimeString reads, so it has to run before that
 * method.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.Alert;
import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.receiver.EventAlertAlarm;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.sync.MyScheduleItemAsyncEdge;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MyScheduleItemWrapper;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.persistence.migration.MyScheduleItemCreator;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleUtil {

    private static final String TAG = "ScheduleUtil";
    private static final String START_DATE = "startDate";
    /**
     * Null until initialize runs; it is then set from the context's time format setting, which
     * decides between 12-hour and 24-hour output.
     */
    private static DateFormat FORMAT_TIME;
    /**
     * Month abbreviation and day of month, built with the default locale; the deprecated
     * getDateString uses it when the year matches the reference date.
     */
    private static DateTimeFormatter FORMAT_MONTH_DAY =
            DateTimeFormat.forPattern("MMM d").withLocale(Locale.getDefault());
    /**
     * Joda medium date style including the year; the deprecated getDateString uses it when the
     * year differs from the reference date.
     */
    private static DateTimeFormatter FORMAT_MONTH_DAY_YEAR =
            DateTimeFormat.mediumDate().withLocale(Locale.getDefault());
    private static final String PURPOSE_SCHEDULE = "Schedule";
    private static final String PURPOSE_SCHEDULE_TRACK = "Schedule Track";
    /**
     * Milliseconds per minute, shared by millisToMinutes and minutesToMillis.
     */
    public static final int MINUTES_TO_MILLIS_CONSTANT = 60000;

    /**
     * Name of the private preferences file that holds the per-guide last viewed dates.
     */
    private static final String PREFERENCE_NAME = "SCHEDULE";

    /**
     * FORMAT_TIME is assigned only on the first call, so later calls with a context whose time
     * setting has changed keep the first format.
     */
    public static void initialize(Context context) {
        if (FORMAT_TIME == null) {
            FORMAT_TIME = android.text.format.DateFormat.getTimeFormat(context);
        }

        FORMAT_MONTH_DAY.withLocale(context.getResources().getConfiguration().locale);
        FORMAT_MONTH_DAY_YEAR.withLocale(context.getResources().getConfiguration().locale);
    }

    /**
     * Adds a "title=" query parameter to the URL, with the title appended as given. A URL ending
     * in "?" gets the parameter directly, otherwise "&" is inserted first, so "x?track=3" becomes
     * "x?track=3&title=T".
     */
    public static String addTitle(String title, String url) {
        String titleParam = "title=" + title;
        if (url.endsWith("?")) {
            url = url + titleParam;
        } else {
            url = url + "&" + titleParam;
        }
        return url;
    }

    /**
     * A null event never matches, and an empty filter matches every non-null event. Otherwise the
     * event's parsed track ids and the filter ids are handed to Util.intersects, and its answer is
     * returned.
     */
    public static boolean matchesTracks(GuideEvent event, long[] tracks) {
        if (event == null) {
            return false;
        }

        if (tracks.length == 0) {
            return true;
        }

        long[] eventTracks = getTracks(event);
        return Util.intersects(eventTracks, tracks);
    }

    /**
     * Splits the event's pipe-separated tracks field into ids. For "|3|7|" the split yields "",
     * "3" and "7", because split drops trailing empty strings; the empty piece is skipped, giving
     * [3, 7]. A piece that is not a number is reported and left out, so the result can be shorter
     * than the number of pieces.
     */
    private static long[] getTracks(GuideEvent event) {
        long[] eventTracks;
        List<Long> trackIds = new ArrayList<>();
        // split takes a regular expression, so the pipe is escaped to match a literal "|".
        String[] eventTrackIds = event.getTracks().split("\\|");
        for (String trackIdString : eventTrackIds) {
            if (!TextUtils.isEmpty(trackIdString)) {
                try {
                    long trackId = Long.parseLong(trackIdString);
                    trackIds.add(trackId);
                } catch (NumberFormatException ex) {
                    // The guide and event keys are set before the exception is logged, so the
                    // crash report carries both ids.
                    CrashlyticsUtil.setKeyGuideId(event.getGuideId().intValue());
                    CrashlyticsUtil.setKeyEventId(event.getId());
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }
            }
        }

        // Copies the boxed list into the long[] form that matchesTracks passes to Util.intersects.
        eventTracks = new long[trackIds.size()];
        for (int i=0; i<trackIds.size();i++) {
            eventTracks[i] = trackIds.get(i);
        }

        return eventTracks;
    }

    /**
     * Moves the start back by hourOffset before taking its date, so early-morning starts count
     * toward the previous day. For example, a 02:00 start with an offset of 4 becomes 22:00 of the
     * day before, and that earlier day is the one that matches.
     */
    public static boolean isFirstDay(LocalDate date, int hourOffset, GuideEventCursor event) {
        LocalDate adjustedStartDateMinus = event.getLocalStartTime().minusHours(hourOffset)
                                                .toLocalDate();
        return date.isEqual(adjustedStartDateMinus);
    }

    /**
     * Only defined for events with an end time. The end is shifted back by hourOffset in the same
     * way as in isFirstDay before its date is compared.
     */
    public static boolean isEndDay(LocalDate date, int hourOffset, GuideEventCursor event) {
        if (event.getLocalEndTime() == null) {
            throw new RuntimeException("isEndDay is undefined for standard events.");
        }

        LocalDate adjustedEndDateMinus = event.getLocalEndTime()
                                              .minusHours(hourOffset)
                                              .toLocalDate();
        return date.isEqual(adjustedEndDateMinus);
    }

    /**
     * False when either time is missing. Otherwise the event counts as multi-day only when
     * DateUtil.getDaysBetween, given the same hour offset, reports at least one day between start
     * and end.
     */
    public static boolean isMultiDayEvent(int hourOffset, GuideEventCursor event) {
        LocalDateTime startTime = event.getLocalStartTime();
        LocalDateTime endTime = event.getLocalEndTime();

        boolean result = true;
        if (startTime == null || endTime == null) {
            result = false;
        } else {
            int numberOfDaysSpanned = DateUtil.getDaysBetween(startTime, endTime, hourOffset);
            if (numberOfDaysSpanned < 1) {
                result = false;
            }
        }

        return result;
    }

    public static boolean isStandardEvent(GuideEvent event, int hourOffset) {
        return isStandardEvent(event.getLocalStartTime(), event.getLocalEndTime(), hourOffset);
    }

    public static boolean isStandardEvent(GuideEventCursor event, int hourOffset) {
        return isStandardEvent(event.getLocalStartTime(), event.getLocalEndTime(), hourOffset);
    }

    /**
     * An event with no end time is standard. Otherwise it is standard when the start and end, each
     * moved back by hourOffset, fall on the same date. For example, 20:00 to 01:00 the next day
     * with an offset of 2 becomes 18:00 to 23:00 on one day, so it is standard; with an offset of
     * 0 the dates differ and it is not. A non-null end requires a non-null start.
     */
    public static boolean isStandardEvent(LocalDateTime localStartTime,
                                          LocalDateTime localEndTime,
                                          int hourOffset) {

        boolean result;
        if (localEndTime == null) {
            result = true;
        } else {
            LocalDate adjustedStartDate = localStartTime.minusHours(hourOffset).toLocalDate();
            LocalDate adjustedEndDate = localEndTime.minusHours(hourOffset).toLocalDate();
            if (adjustedStartDate.isEqual(adjustedEndDate)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns false as soon as any position has a start date later than the current time, which is
     * read again on each pass. A start exactly equal to now counts as past, and data with no
     * positions gives true.
     */
    public static boolean isAllEventsInPast(MyScheduleData data) {
        boolean result;
        for (Integer position : data.getPositions()) {
            Date startTime = data.getStartDate(position);
            DateTime currentTime = DateTime.now();
            if (startTime.compareTo(currentTime.toDate()) > 0) {
                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Each end is formatted against the other end's date, so a date prefix appears only when start
     * and end fall on different days. This variant reads FORMAT_TIME and so depends on initialize
     * having run.
     */
    @Deprecated
    public static String getRangeString(LocalDateTime start, LocalDateTime end) {

        String startString = getDateTimeString(start, end.toLocalDate());
        String endString = getDateTimeString(end, start.toLocalDate());

        return startString + " - " + endString;
    }

    /**
     * Same pairing as the deprecated version, but times come from DateUtil.formatDateTime with the
     * given context: a same-day range shows only the two times, while a range that crosses
     * midnight shows a date on both sides.
     */
    public static String getRangeString(Context context, LocalDateTime start, LocalDateTime end) {

        String startString = getDateTimeString(context, start, end.toLocalDate());
        String endString = getDateTimeString(context, end, start.toLocalDate());

        return startString + " - " + endString;
    }

    /**
     * Not like above, where if start or end time are on diff days then they include date
     */
    public static String getRangeStringWithDate(Context context, LocalDateTime start, LocalDateTime end) {

        // The start is compared with today rather than with the end, so it carries a date unless
        // the event starts today. The end still shows a date only when it falls on a different day
        // from the start.
        String startString = getDateTimeString(context, start, LocalDate.now());
        String endString = getDateTimeString(context, end, start.toLocalDate());

        return startString + " - " + endString;
    }

    /**
     * Dates only, no times. Each side is checked against the other side's date, so both ends show
     * the year whenever the two years differ, and neither end shows it when they match.
     */
    public static String getDateRangeString(Context context, LocalDateTime start, LocalDateTime end) {

        String startString = getDateString(context, start, end.toLocalDate());
        String endString = getDateString(context, end, start.toLocalDate());

        return startString + " - " + endString;
    }

    /**
     * Builds an optional date prefix, adds ", " only when that prefix is non-empty, then appends
     * the time from FORMAT_TIME. It throws if initialize has not set FORMAT_TIME yet.
     */
    @Deprecated
    public static String getDateTimeString(LocalDateTime time, LocalDate currentDate) {
        StringBuilder dateString;
        if (needsDateString(time, currentDate)) {
            dateString = getDateString(time, currentDate);
        } else {
            dateString = new StringBuilder();
        }
        if (dateString.length() != 0) {
            dateString.append(", ");
        }
        dateString.append(FORMAT_TIME.format(time.toDate()));
        return dateString.toString();
    }

    /**
     * The date prefix appears only when the time's date differs from currentDate. The final
     * replace capitalizes every "noon" in the whole string, including the date part.
     */
    public static String getDateTimeString(Context context, LocalDateTime time, LocalDate currentDate) {
        String dateString;
        if (needsDateString(time, currentDate)) {
            dateString = getDateString(context, time, currentDate);
        } else {
            dateString = "";
        }
        if (dateString.length() != 0) {
            dateString += ", ";
        }
        dateString += DateUtil.formatDateTime(context, time.toDate(), DateUtils.FORMAT_SHOW_TIME);
        return dateString.replace("noon", "Noon");
    }

    /**
     * Only the choice of whether to show a date uses the time moved back by hourOffset; the date
     * and time that are printed come from the unshifted value. For example, 01:00 with an offset
     * of 2, compared against the previous day, shifts to 23:00 of that day, so only the time is
     * printed.
     */
    public static String getDateTimeString(Context context, LocalDateTime time, LocalDate currentDate, int hourOffset) {
        String dateString;
        if (needsDateString(time.minusHours(hourOffset), currentDate)) {
            dateString = getDateString(context, time, currentDate);
        } else {
            dateString = "";
        }
        if (dateString.length() != 0) {
            dateString += ", ";
        }
        dateString += DateUtil.formatDateTime(context, time.toDate(), DateUtils.FORMAT_SHOW_TIME);
        return dateString.replace("noon", "Noon");
    }
    /**
     * Always asks for a date string, whatever currentDate is, and currentDate only decides whether
     * the year is shown. The ", " separator is added only when the date part is non-empty.
     */
    public static String getDateTimeStringWithDate(Context context, LocalDateTime time, LocalDate currentDate) {
        String dateString;

        dateString = getDateString(context, time, currentDate);

        if (dateString.length() != 0) {
            dateString += ", ";
        }
        dateString += DateUtil.formatDateTime(context, time.toDate(), DateUtils.FORMAT_SHOW_TIME);
        return dateString;
    }

    /**
     * Compares calendar dates only; the time of day is ignored.
     */
    private static boolean needsDateString(LocalDateTime time, LocalDate currentDate) {
        LocalDate date = time.toLocalDate();
        return !date.isEqual(currentDate);
    }

    /**
     * Picks the formatter by comparing only the year of time with the year of currentDate. Unlike
     * the context variants, it ignores the weekday.
     */
    @Deprecated
    public static StringBuilder getDateString(LocalDateTime time, LocalDate currentDate) {
        if (time.getYear() != currentDate.getYear()) {
            return new StringBuilder(FORMAT_MONTH_DAY_YEAR.print(time));
        } else {
            return new StringBuilder(FORMAT_MONTH_DAY.print(time));
        }
    }

    public static String getDateString(Context context, LocalDateTime time, LocalDate currentDate) {
        return getDateString(context, time.toLocalDate(), currentDate);
    }

    /**
     * Both branches show an abbreviated weekday and month. The year is included only when the
     * date's year differs from currentDate's, so a date in the reference year prints without it.
     */
    public static String getDateString(Context context, LocalDate date, LocalDate currentDate) {
        if (date.getYear() != currentDate.getYear()) {
            return DateUtil.formatDateTime(context, date.toDate(),
                    DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_MONTH
                            | DateUtils.FORMAT_ABBREV_WEEKDAY
            );
        } else {
            return DateUtil.formatDateTime(context, date.toDate(),
                    DateUtils.FORMAT_NO_YEAR
                            | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_MONTH
                            | DateUtils.FORMAT_ABBREV_WEEKDAY
            );
        }
    }

    /**
     * The start date arrives as an intent extra under "startDate". getStartDate expects the ISO
     * local date form that LocalDate.toString writes.
     */
    public static boolean hasStartDate(Activity activity) {
        return activity.getIntent().hasExtra(START_DATE);
    }

    public static LocalDate getStartDate(Activity activity) {
        String dateString = activity.getIntent().getStringExtra(START_DATE);
        return LocalDate.parse(dateString);
    }

    /**
     * Removes the extra from the activity's intent, so later calls to hasStartDate on the same
     * intent return false.
     */
    public static void clearStartDate(Activity activity) {
        activity.getIntent().removeExtra(START_DATE);
    }

    private static final String LAST_VIEWED_DATE_KEY_PREFIX = "lastViewedDate_";

    /**
     * One key per guide, so each guide remembers its own date; guide 42 uses "lastViewedDate_42".
     */
    private static String getLastViewedDateKey(int guideId) {
        return LAST_VIEWED_DATE_KEY_PREFIX + guideId;
    }

    public static boolean hasLastViewedDate(Context context, int guideId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(getLastViewedDateKey(guideId))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when nothing is stored for the guide. Otherwise it parses the ISO string
     * written by setLastViewedDate.
     */
    public static LocalDate getLastViewedDate(Context context, int guideId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String dateString = preferences.getString(getLastViewedDateKey(guideId), null);
        if (dateString != null) {
            return LocalDate.parse(dateString);
        } else {
            return null;
        }
    }

    /**
     * Stores the date as LocalDate's ISO string. commit writes synchronously, so a read made right
     * after this call sees the new value.
     */
    public static void setLastViewedDate(Context context, LocalDate localDate, int guideId) {
        String dateString = localDate.toString();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(getLastViewedDateKey(guideId), dateString).commit();
    }

    /**
     * These methods are for keeping track of the tracks that a schedule was originally applied to
     * the fragment.
     * The bundle stored here is the bundle in the Fragment's getArguments()
     */
    public static void saveOriginalArguments(Bundle arguments) {
        // The "original_saved" flag makes only the first call copy the values. Later changes to
        // track, tracks or filterMode then leave the saved originals alone.
        boolean savedOnce = arguments.getBoolean("original_saved", false);
        if (!savedOnce) {
            arguments.putString("original_track", arguments.getString("track"));
            arguments.putString("original_tracks", arguments.getString("tracks"));
            arguments.putString("original_filterMode", arguments.getString("filterMode"));
            arguments.putBoolean("original_saved", true);
        }
    }

    /**
     * Copies back only track and tracks; filterMode keeps whatever value it has now.
     */
    public static void restoreTracksToOriginal(Bundle arguments) {
        arguments.putString("track", arguments.getString("original_track"));
        arguments.putString("tracks", arguments.getString("original_tracks"));
    }

    /**
     * A null bundle counts as not attending. Only a filterMode of exactly "has_alert" means
     * attending.
     */
    public static boolean isAttending(Bundle extras) {
        return extras == null ? false : "has_alert".equals(extras.getString("filterMode"));
    }

    /**
     * Writing an empty string rather than removing the key still makes isAttending return false.
     */
    public static void setIsAttending(Bundle arguments, boolean isAttending) {
        arguments.putString("filterMode", isAttending ? "has_alert" : "");
    }

    /**
     * Defaults to true, and only the exact string "false" turns the toggle off. A value stored
     * under the key as something other than a String reads back as null from getString, so the
     * toggle stays on.
     */
    public static boolean enableMyScheduleToggle(Bundle arguments) {
        boolean result = true;
        if (arguments.containsKey("enableMyScheduleToggle")) {
            String enable = arguments.getString("enableMyScheduleToggle");
            if ("false".equals(enable)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * An explicit "enableScheduleFilter" string wins, and only "true" turns the filter on. Without
     * it, the filter shows only when the guide has at least one track, the bundle is not in
     * "has_alert" mode, and the original track selection is not exactly one id. For example,
     * original_track "5" with no original_tracks gives one id, so the filter stays off.
     */
    public static boolean enableScheduleFilter(Context context, Bundle arguments, Guide guide) {
        boolean result = false;
        if (arguments.containsKey("enableScheduleFilter")) {
            String enable = arguments.getString("enableScheduleFilter");
            result = "true".equals(enable);
        } else {
            GuideTrackDao trackDao = guide.getDatabase(context).getSession().getGuideTrackDao();

            result = (trackDao.count() > 0) && !("has_alert".equals(arguments.getString("filterMode"))) &&
                     ! (getOriginalTrackArray(arguments).size() == 1);
        }
        return result;
    }

    /**
     * Turns on title display and then sets the resolved title on the activity's support action
     * bar.
     */
    public static void setTitle(ScheduleActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        String title = getTitle(activity);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Resolution order is the "title" extra, then the guide's menu items, then the default
     * schedule title resource. An extra that is present but empty skips the menu lookup and goes
     * straight to the resource.
     */
    private static String getTitle(ScheduleActivity activity) {
        String title;
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null && extras.containsKey("title")) {
            title = extras.getString("title");
        } else {
            title = getTitleFromMenuItem(activity);
        }
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.GUIDE_OPTIONS_SCHEDULE_TITLE);
        }
        return title;
    }

    /**
     * Loads every menu item of the guide. With a non-empty "track" extra, it takes a "Schedule
     * Track" item whose URL contains "track=<id>"; the loop never breaks, so the last match wins.
     * When nothing matched, it falls back to the last item whose purpose is "Schedule", and it
     * returns null if none exists.
     */
    private static String getTitleFromMenuItem(ScheduleActivity activity) {
        GuideMenuItemDao menuItemDao = activity.getGuide().getDatabase(activity).getSession().getGuideMenuItemDao();
        String title = null;
        List<GuideMenuItem> guideMenuItems = menuItemDao.loadAll();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null && extras.containsKey("track") && !TextUtils.isEmpty(extras.getString("track"))) {
            String trackParam = "track=" + extras.getString("track");
            for (GuideMenuItem item : guideMenuItems) {
                if (PURPOSE_SCHEDULE_TRACK.equals(item.getPurpose()) && item.getUrl().contains(trackParam)) {
                    title = item.getName();
                }
            }
        }
        if (title == null) {
            for (GuideMenuItem item : guideMenuItems) {
                if (PURPOSE_SCHEDULE.equals(item.getPurpose())) {
                    title = item.getName();
                }
            }
        }
        return title;
    }

    /**
     * Returns the index of the first date whose day has not yet ended in the given zone, counting
     * positions in the collection's iteration order. An empty collection is treated as before the
     * event.
     */
    public static int getNowPosition(Collection<LocalDate> dates, DateTimeZone timeZone) {
        if (dates.isEmpty()) {
            throw new Now.BeforeEventException();
        }
        DateTime now = DateTime.now();
        return getCurrentPosition(dates, timeZone, now);
    }

    /**
     * True when now falls between the start of the first date and the end of the day that
     * getCurrentPosition finds. Null, empty, before-event and after-event cases all give false.
     */
    public static boolean isEventHappening(Collection<LocalDate> dates, DateTimeZone timeZone) {
        boolean result = false;
        if (dates != null && !dates.isEmpty()) {
            try {
                DateTime now = DateTime.now();
                getCurrentPosition(dates, timeZone, now);
                result = true;
            } catch (Now.BeforeEventException e) {
                // leave result as false
            } catch (Now.AfterEventException e) {
                // leave result as false
            }
        }
        return result;
    }

    /**
     * Only the first date is checked against its start of day; after that, the first date whose
     * end lies after the given time wins. With dates D1, D2 and D3 and a time at midday on D2, D1
     * has already ended and D2 has not, so 1 is returned. A time after the end of every date
     * throws AfterEventException.
     */
    private static int getCurrentPosition(Collection<LocalDate> dates, DateTimeZone timeZone, DateTime time) {
        int index = 0;

        for (LocalDate date : dates) {
            if (index == 0 && isBeforeStartOfDay(time, date, timeZone)) {
                throw new Now.BeforeEventException();
            }
            if (isBeforeEndOfDay(time, date, timeZone)) {
                return index;
            }
            index++;
        }

        throw new Now.AfterEventException();
    }

    /**
     * The end of a day is the start of the next day in the zone, so days of unusual length in that
     * zone are measured by Joda's own start-of-day rules.
     */
    private static boolean isBeforeEndOfDay(DateTime time, LocalDate date, DateTimeZone timeZone) {
        return time.isBefore(date.plusDays(1).toDateTimeAtStartOfDay(timeZone));
    }

    private static boolean isBeforeStartOfDay(DateTime time, LocalDate date, DateTimeZone timeZone) {
        return time.isBefore(date.toDateTimeAtStartOfDay(timeZone));
    }


    /**
     * Joins the ids from "track" and "tracks", keeping duplicates. A null bundle returns the
     * shared immutable empty list, so callers must not add to that result.
     */
    public static List<Long> getTrackArray(Bundle arguments) {
        if (arguments == null) {
            return Collections.EMPTY_LIST;
        }

        String trackString = arguments.getString("track");
        String tracksString = arguments.getString("tracks");

        List<Long> tracks = getTrackArray(trackString);
        tracks.addAll(getTrackArray(tracksString));
        return tracks;
    }

    /**
     * Same joining as getTrackArray(Bundle), but it reads the copies stored by
     * saveOriginalArguments.
     */
    public static List<Long> getOriginalTrackArray(Bundle arguments) {
        if (arguments == null) {
            return Collections.EMPTY_LIST;
        }

        String trackString = arguments.getString("original_track");
        String tracksString = arguments.getString("original_tracks");

        List<Long> tracks = getTrackArray(trackString);
        tracks.addAll(getTrackArray(tracksString));
        return tracks;
    }

    /**
     * Unboxes the joined current track ids into a primitive array in the same order.
     */
    public static long[] getTracks(Bundle arguments) {
        List<Long> trackList = getTrackArray(arguments);
        long[] trackArray = new long[trackList.size()];
        for (int i=0;i<trackArray.length;i++) {
            trackArray[i] = trackList.get(i);
        }
        return trackArray;
    }

    public static List<Integer> getTrackColors(GuideEventCursor event, GuideTrackDao dao) {
        List<GuideTrack> tracks = getTracks(event, dao);
        return getTrackColors(tracks);
    }

    /**
     * Looks up the event's tracks with an id IN query. An OutOfMemoryError or SQLiteException
     * during the query gives an empty list, and the color list derived from it is then empty too.
     */
    public static List<GuideTrack> getTracks(GuideEventCursor event, GuideTrackDao dao) {
        List<Long> trackIds = getTrackArray(event.getTracks());
        List<GuideTrack> tracks;
        try {
            tracks = dao.queryBuilder().where(GuideTrackDao.Properties.Id.in(trackIds)).list();
        } catch (OutOfMemoryError | SQLiteException e) {
            tracks = new ArrayList<>();
        }
        return tracks;
    }

    /**
     * Keeps only tracks whose hex value is neither null nor empty. Unlike getTracks, query
     * failures here are not caught.
     */
    public static List<GuideTrack> getColoredTracks(GuideEvent event, GuideTrackDao dao) {
        List<Long> trackIds = getTrackArray(event.getTracks());
        QueryBuilder<GuideTrack> qb = dao.queryBuilder();
        List<GuideTrack> tracks = dao.queryBuilder()
                                  .where(qb.and(
                                          GuideTrackDao.Properties.Id.in(trackIds),
                                          GuideTrackDao.Properties.HexValue.isNotNull(),
                                          GuideTrackDao.Properties.HexValue.notEq("")
                                  ))
                                  .list();
        return tracks;
    }


    /**
     * Tracks whose color cannot be parsed are skipped, so the result can hold fewer entries than
     * the input.
     */
    public static List<Integer> getTrackColors(List<GuideTrack> tracks) {
        List<Integer> colors = new ArrayList<>();
        for (GuideTrack track : tracks) {
            addTrackColors(track, colors);
        }
        return colors;
    }

    /**
     * The delimiter is picked by getDelimiter, and empty or non-numeric pieces are dropped without
     * notice. For example, "3,7,x" gives [3, 7], "|3|7" gives [3, 7], "5" gives [5], and null
     * gives an empty list that callers can still add to.
     */
    private static List<Long> getTrackArray(String tracksString) {

        List<Long> trackArray;
        if (tracksString == null) {
            trackArray = new ArrayList<>();
        } else {
            String delimiter = getDelimiter(tracksString, ",", "\\|");
            String[] trackIdStrings = tracksString.split(delimiter);

            trackArray = new ArrayList<>();
            for (String trackString : trackIdStrings) {
                try {
                    if (!TextUtils.isEmpty(trackString)) {
                        trackArray.add(Long.parseLong(trackString));
                    }
                } catch (NumberFormatException e) {
                    //Do nothing.
                }
            }
        }

        return trackArray;
    }

    /**
     * Returns the first listed delimiter that occurs anywhere in the string, so a comma is
     * preferred over a pipe. For "3,7|9" the comma wins, the pieces are "3" and "7|9", and only 3
     * parses. With neither delimiter present, the escaped pipe comes back, and splitting on it
     * leaves a single id whole.
     */
    private static String getDelimiter(String tracksString, String... validDelimiters) {
        String delimiter;
        /* split takes a regular expression and pipe is a regex character, so the delimiters are
         * passed in already escaped and found with a simple regex match. */
        String TRACK_ARG_REGEX_FORMAT = ".*%s.*";
        for (String string : validDelimiters) {
            String trackArgRegex = String.format(TRACK_ARG_REGEX_FORMAT, string);
            if (tracksString.matches(trackArgRegex)) {
                delimiter = string;
                return delimiter;
            }
        }

        return "\\|";
    }

    /**
     * Adds the track's color only when getColor could parse one.
     */
    private static void addTrackColors(GuideTrack track, List<Integer> colors) {

        Integer color = getColor(track);
        if (color != null) {
            colors.add(color);
        }
    }

    /**
     * Returns null for an empty hex value, and also when Color.parseColor rejects the string with
     * IllegalArgumentException.
     */
    public static Integer getColor(GuideTrack track) {
        String colorString = track.getHexValue();
        Integer color = null;
        if (!TextUtils.isEmpty(colorString)) {
            try {
                color = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                // We do nothing.
            }
        }

        return color;
    }

    /**
     * The schedule item is stored under the event's id. An absent or hidden item gives null.
     * Otherwise the stored prior in milliseconds is turned into minutes; with returnNullIfNone a
     * zero prior also gives null, while without it a zero prior gives the "none" reminder text.
     */
    public static String getAlarmText(long eventId, MyScheduleItemDao myScheduleItemDao, Context context, boolean returnNullIfNone, boolean shortened) {
        MyScheduleItem item = myScheduleItemDao.load(eventId);
        String alarmText = null;
        if (item != null && !item.getHidden()) { // This event has been alarmed.
            long millis = item.getPrior();
            long minutes = millisToMinutes(millis);
            if (!returnNullIfNone || minutes != 0) {
                alarmText = shortened ? getAlarmTextShortened((int) minutes, context) : getAlarmText((int) minutes, context);
            }
        }
        return alarmText;
    }

    /**
     * Picks the largest whole unit below the next threshold: under 60 minutes, under 1440 hours,
     * under 10080 days, and weeks after that. Integer division truncates, so 90 minutes reads as 1
     * hour and 2000 minutes as 1 day.
     */
    public static String getAlarmText(int minutes, Context context) {
        String alarmText;
        if (minutes == 0) {
            alarmText = context.getString(R.string.EVENT_REMINDER_NONE);
        } else if (minutes < 60) {
            alarmText = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, minutes, minutes);
        } else if (minutes < 1440) {
            int hours = minutes / 60;
            alarmText = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_HOURS, hours, hours);
        } else if (minutes < 10080) {
            int days = minutes / 1440;
            alarmText = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_DAYS, days, days);
        } else {
            int weeks = minutes / 10080;
            alarmText = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, weeks, weeks);
        }
        return alarmText;
    }

    /**
     * Uses the same thresholds as getAlarmText with short minute, hour and week strings, while
     * days still use the full plural string.
     */
    public static String getAlarmTextShortened(int minutes, Context context) {
        String alarmText;
        if (minutes == 0) {
            alarmText = context.getString(R.string.EVENT_REMINDER_NONE);
        } else if (minutes < 60) {
            alarmText = context.getString(R.string.EVENT_REMINDER_SHORT_MIN, minutes);
        } else if (minutes < 1440) {
            int hours = minutes / 60;
            alarmText = context.getString(R.string.EVENT_REMINDER_SHORT_HR, hours);
        } else if (minutes < 10080) {
            int days = minutes / 1440;
            alarmText = context.getResources().getQuantityString(R.plurals.EVENT_REMINDER_DAYS, days, days);
        } else {
            int weeks = minutes / 10080;
            alarmText = context.getString(R.string.EVENT_REMINDER_SHORT_WK, weeks);
        }
        return alarmText;
    }

    /**
     * Finds the downloaded guide with the same id in GuideSet and runs the conflict check against
     * it.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, GuideEvent eventToAdd, final com.sydato.android.guide.Guide guide) {
        Guide utilGuide = GuideSet.get().getDownloadedWithId(guide.getId().intValue());
        return getMyScheduleConflict(context, eventToAdd, utilGuide);

    }

    /**
     * Loads every visible schedule item for the guide, loads each one's event from the guide
     * database, and skips events that are missing or all-day. Both sides get their dates set in
     * the guide's time zone before their intervals are compared, and the matches are sorted by
     * rank.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, GuideEvent eventToAdd, Guide guide) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        MyScheduleItemDao myScheduleItemDao = session.getMyScheduleItemDao();
        QueryBuilder<MyScheduleItem> qb = myScheduleItemDao.queryBuilder();

        List<MyScheduleItem> myScheduleItems =
                qb.where(qb.and(
                        MyScheduleItemDao.Properties.GuideId.eq(guide.getGuideId()),
                        MyScheduleItemDao.Properties.Hidden.eq(false)
                )).list();

        // setDates has to run before hasTimeConflict reads getInterval on this event.
        eventToAdd.setDates(guide.getSummary().dateTimeZone);

        GuideEventDao eventDao = guide.getDatabase(context).getSession().getGuideEventDao();

        List<GuideEvent> conflictingEvents = new ArrayList<>();
        for (MyScheduleItem item : myScheduleItems) {
            GuideEvent guideEvent = eventDao.load(item.getId());
            if (guideEvent== null || guideEvent.getAllDay()) {
                continue;
            }
            guideEvent.setDates(guide.getSummary().dateTimeZone);
            if (hasTimeConflict(eventToAdd, guideEvent)) {
                conflictingEvents.add(guideEvent);
            }
        }

        sortGuideEventList(conflictingEvents);
        return conflictingEvents;
    }

    /**
     * Runs the single-event check for each event in the data and keeps the first copy of each
     * conflicting event id, so an event that clashes with several entries appears only once before
     * the rank sort.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, MyScheduleData myScheduleData, Guide guide) {

        GuideEventDao eventDao = guide.getDatabase(context).getSession().getGuideEventDao();
        Set<Long> conflictIdSet = new HashSet<>();
        List<GuideEvent> conflictingEvents = new ArrayList<>();

        for (Integer position : myScheduleData.getPositions()) {

            GuideEvent eventToAdd = eventDao.load(myScheduleData.getEventId(position));
            eventToAdd.setDates(guide.getSummary().dateTimeZone);

            List<GuideEvent> eventConflicts = getMyScheduleConflict(context, eventToAdd, guide);

            for (GuideEvent conflict : eventConflicts) {
                if (!conflictIdSet.contains(conflict.getId())) {
                    conflictIdSet.add(conflict.getId());
                    conflictingEvents.add(conflict);
                }
            }
        }

        sortGuideEventList(conflictingEvents);
        return conflictingEvents;
    }

    /**
     * Sorts the list in place by ascending rank.
     */
    public static void sortGuideEventList(List<GuideEvent> eventList) {
        Collections.sort(eventList, guideEventComparator);
    }

    /**
     * Conflict when the other event starts inside [start, end). If it does not, an other event
     * without an end string never conflicts. Otherwise the overlap rules below are checked.
     * Back-to-back events do not conflict: 10:00 to 11:00 against 9:00 to 10:00 fails every check,
     * because each comparison at 10:00 is strict on one side.
     */
    public static boolean hasTimeConflict(GuideEvent event, GuideEvent otherEvent) {

        boolean result = true;

        long startTime = event.getInterval().getStartMillis();
        long endTime = event.getInterval().getEndMillis();

        long otherStartTime = otherEvent.getInterval().getStartMillis();
        long otherEndTime = otherEvent.getInterval().getEndMillis();

        if ((startTime <= otherStartTime && otherStartTime < endTime)) {
            result = true;
        } else if (TextUtils.isEmpty(otherEvent.getLocalEndTimeString())) {
            result = false;
        } else if (
                (startTime < otherEndTime && otherEndTime <= endTime) ||
                        (otherStartTime <= startTime && startTime < otherEndTime) ||
                        (otherEndTime <= endTime && endTime <= otherEndTime)

                ) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Builds the item with the next sync version as its received value, registers the session, and
     * then saves it. The alarm is set only when insertOrReplace returns a row id other than -1,
     * using alertValue as the minutes prior. syncUp runs whether or not the save succeeded.
     */
    public static void setAlarm(int alertValue, GuideEvent guideEvent, GuideProvider guideProvider, Context context) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        MyScheduleItemDao myScheduleItemDao = session.getMyScheduleItemDao();
        long received = getNextVersion(context);
        MyScheduleItem myScheduleItem = new MyScheduleItemCreator(alertValue, guideEvent, guideProvider, new SystemTimestampProvider(), received).toMyScheduleItem();

        new EventRegistration().registerSession(context, myScheduleItem, guideEvent);
        Long retVal = myScheduleItemDao.insertOrReplace(myScheduleItem); // save it
        
        if (retVal != -1) { // if the save was successful, then set the alarm
            createEventAlertAlarm(context, alertValue, guideEvent, guideProvider.getProductIdentifier());
        }

        syncUp(context);
    }

    /**
     * Uses a time zone to set the alert.
     */
    public static void createEventAlertAlarm(Context context, Alert alert, TimeZone timeZone) {
        // Parses the alert's local start string in the given zone. No guide id is attached to the
        // alarm intent.
        Date startDate = DateUtil.iso8601WithT_ToDate(alert.getEventLocalStartString(), timeZone);
        createEventAlarm(context, Integer.valueOf(alert.getEventIdString()), alert.getEventTitle(), alert.getProductIdentifier(), startDate, alert.getAlertTime(), null);
    }

    /**
     * Uses the event start date to set the alert.
     */
    public static void createEventAlertAlarm(Context context, int minutesPrior, GuideEvent event, String productIdentifier) {
        // Uses the start of the event's interval and passes no guide id.
        createEventAlarm(context, event.getId().intValue(), event.getName(), productIdentifier, event.getInterval().getStart().toDate(), minutesPrior, null);
    }
    /**
     * Returns without scheduling when minutesPrior is zero or negative, or when the event has
     * already started. A reminder time that has already passed while the start is still ahead is
     * handed to AlarmManager anyway. For example, a 14:00 start with a prior of 15 fires at 13:45,
     * and a prior of 60 subtracts one hour, which gives the same result.
     */
    public static void createEventAlarm(Context context, int eventId, String eventTitle, String productIdentifier, Date date, int minutesPrior, Integer guideId) {
        if (minutesPrior <= 0) {
            return;
        }
        Date now = DateTime.now().toDate();
        int comparison = now.compareTo(date);
        if (comparison > 0) {
            return;
        }
        Intent eventAlarm = new Intent(context, EventAlertAlarm.class);
        eventAlarm.putExtra("eventTitle", eventTitle);
        eventAlarm.putExtra("productIdentifier", productIdentifier);
        eventAlarm.putExtra("eventDbId", eventId);
        eventAlarm.putExtra("guideId", guideId);
        eventAlarm.putExtra("id", String.valueOf(eventId));
        // The event id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching PendingIntent. Scheduling the same event again therefore replaces its
        // earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventId, eventAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        if (minutesPrior != 60) {
            cal.add(Calendar.MINUTE, -minutesPrior);
        } else {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Loads the item for the event, unregisters the session, saves the item, marks it hidden
     * through the wrapper, and then cancels its alarm and notification. The item is hidden rather
     * than deleted, so later queries filtered on Hidden leave it out.
     */
    public static void removeSchedule(Context context, GuideEvent guideEvent, String productIdentifier) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        MyScheduleItemDao dao = session.getMyScheduleItemDao();
        MyScheduleItem myScheduleItem = dao.load(guideEvent.getId());

        new EventRegistration().unregisterSession(context, myScheduleItem, guideEvent);
        dao.updateInTx(myScheduleItem);

        new MyScheduleItemWrapper(context, myScheduleItem).setHidden(true);

        cancelEventAlertAlarm(context, guideEvent.getId(), guideEvent.getName(), productIdentifier);
    }

    /**
     * PendingIntent matching ignores extras, so the request code, which is the id cast to int, and
     * the EventAlertAlarm target are what identify the alarm created by createEventAlarm. The
     * posted notification for that id is removed too, and any exception is printed and swallowed.
     */
    public static void cancelEventAlertAlarm(Context context, long id, String eventTitle, String productIdentifier) {
        try {
            Intent eventAlarm = new Intent(context, EventAlertAlarm.class);
            eventAlarm.putExtra("eventTitle", eventTitle);
            eventAlarm.putExtra("productIdentifier", productIdentifier);
            eventAlarm.putExtra("id", id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) id, eventAlarm, 0);
            EventAlertAlarm.removeEventNotificationAtBar(context, (int) id);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels by the alert's own id instead of an event id, and also removes the notification
     * posted under that id.
     */
    public static void cancelOldEventAlertAlarm(Context context, Alert alert) {
        try {
            Intent eventAlarm = new Intent(context, EventAlertAlarm.class);
            eventAlarm.putExtra("eventTitle", alert.getEventTitle());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alert.getId().intValue(), eventAlarm, 0);
            EventAlertAlarm.removeEventNotificationAtBar(context, alert.getId().intValue());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects the event ids of the guide's visible schedule items. The item id doubles as the
     * event id, as removeSchedule's lookup also relies on.
     */
    public static Set<Long> getMyScheduleItemEventIds(MyScheduleItemDao myScheduleItemDao, int guideId) {

        WhereCondition isThisGuide = MyScheduleItemDao.Properties.GuideId.eq(guideId);
        WhereCondition isNotHidden = MyScheduleItemDao.Properties.Hidden.eq(false);
        QueryBuilder<MyScheduleItem> qb = myScheduleItemDao.queryBuilder();

        List<MyScheduleItem> myScheduleItems = myScheduleItemDao.queryBuilder()
                                               .where(qb.and(
                                                       isThisGuide,
                                                       isNotHidden
                                               ))
                                               .list();

        Set<Long> itemSet = new HashSet<>();

        for (MyScheduleItem item : myScheduleItems) {
            itemSet.add(item.getId());
        }

        return itemSet;

    }

    /**
     * Sets the event's dates in the given zone, then checks that the start minus the prior in
     * milliseconds is still after the current time. A start 30 minutes away with a prior of 900000
     * leaves 15 minutes, so it returns true.
     */
    public static boolean isReminderInFuture(GuideEvent guideEvent, DateTimeZone dateTimeZone, long prior) {
        guideEvent.setDates(dateTimeZone);
        return ( (guideEvent.getInterval().getStartMillis() - prior) > System.currentTimeMillis() );
    }

    public static int millisToMinutes(long millis) {
        return (int) millis / MINUTES_TO_MILLIS_CONSTANT;
    }

    public static long minutesToMillis(int minutes) {
        return minutes * MINUTES_TO_MILLIS_CONSTANT;
    }

    /**
     * Deletes every schedule item for all guides. Alarms that are already scheduled are left in
     * place.
     */
    public static void clearMyScheduleItemSyncDb(Context context) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        MyScheduleItemDao dao = session.getMyScheduleItemDao();
        dao.deleteAll();
    }

    /**
     * The version comes from MyScheduleItemVersionManager, and setAlarm stamps it on new items as
     * their received value.
     */
    public static long getNextVersion(Context context) {
        return new MyScheduleItemVersionManager().getNextVersion(context);
    }

    /**
     * An item that exists but is hidden counts as not added.
     */
    public static boolean isAddedToMySchedule(Context context, long eventId) {
        MyScheduleItemWrapper wrapper = new MyScheduleItemWrapper(context, eventId);
        return wrapper.exists() && !wrapper.getHidden();
    }

    /**
     * Does nothing unless a user is logged in. It hands the application context to the shared sync
     * instance.
     */
    public static void syncUp(Context context) {
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            MyScheduleItemAsyncEdge myScheduleItemAsyncEdge = MyScheduleItemAsyncEdge.getInstance(context.getApplicationContext());
            myScheduleItemAsyncEdge.syncUp();
        }
    }

    /**
     * Does nothing unless a user is logged in, and pulls schedule changes through the same shared
     * instance that syncUp uses.
     */
    public static void syncDown(Context context) {
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            MyScheduleItemAsyncEdge myScheduleItemAsyncEdge = MyScheduleItemAsyncEdge.getInstance(context.getApplicationContext());
            myScheduleItemAsyncEdge.syncDown();
        }
    }

    /**
     * Cancels alarms for each guide in GuideSet through its own AlarmUpdater.
     */
    public static void cancelAllAlarms(Context context) {
        Iterator<Guide> guides = GuideSet.get().iterator();
        while (guides.hasNext()) {
            new AlarmUpdater(context, new GuideGuideProvider(guides.next())).cancelAll();
        }
    }

    /**
     * Reschedules alarms for each guide in GuideSet through its own AlarmUpdater.
     */
    public static void updateAllAlarms(Context context) {
        Iterator<Guide> guides = GuideSet.get().iterator();
        while (guides.hasNext()) {
            new AlarmUpdater(context, new GuideGuideProvider(guides.next())).update();
        }
    }

    /**
     * Empties the event connection table in the app session database.
     */
    public static void clearEventConnectionDb(Context context) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        session.getEventConnectionDao().deleteAll();
    }

    /**
     * Orders events by ascending rank; sortGuideEventList uses it for the conflict lists.
     */
    public static Comparator<GuideEvent> guideEventComparator = new Comparator<GuideEvent>() {
        @Override
        public int compare(GuideEvent lhs, GuideEvent rhs) {
            return lhs.getRank().compareTo(rhs.getRank());
        }
    };
}
