/*
 * Presents the current row of a database cursor as an event. Each column is read on demand, and
 * the local start, end and registration-start strings become Date, Joda LocalDateTime and Interval
 * values. Column indices are looked up once from the first cursor ever wrapped and kept in static
 * fields shared by every instance, so all wrapped cursors must have the same column layout. The
 * constructor moves the cursor to the wanted row, but getters read whatever row the cursor is on
 * when called. Derived times are cached per instance after their first successful computation.
 */
package com.sydato.android.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;

public class GuideEventCursor implements LimitedEvent {

    private final Cursor cursor;
    /**
     * -1 means not yet looked up, which is also what getColumnIndex returns for a missing column;
     * initializeIndices sets all of them together.
     */
    private static int id_index = -1;
    private static int guide_id_index = -1;
    private static int import_id_index = -1;
    private static int name_index = -1;
    private static int description_index = -1;
    private static int image_index = -1;
    private static int allowRating_index = -1;
    private static int addToSchedule_index = -1;
    private static int deleted_index = -1;
    private static int last_updated_index = -1;
    private static int locations_index = -1;
    private static int links_index = -1;
    private static int startTime_index = -1;
    private static int endTime_index = -1;
    private static int tracks_index = -1;
    private static int rank_index = -1;
    private static int allday_index = -1;
    private static int max_capacity_index = -1;
    private static int registered_attendees_index = -1;
    private static int waitlist_index = -1;
    private static int require_login_index = -1;
    private static int registration_start_date_index = -1;
    /**
     * Set once and never reset, so the indices taken from the first cursor are reused for every
     * later cursor.
     */
    private static boolean indices_initialized = false;
    private Date startDate;
    private Date endDate;
    private LocalDateTime localStartTime;
    private LocalDateTime localEndTime;
    private Interval interval;
    private LocalDateTime localRegistrationStartTime;
    private Date registrationStartDate;

    private static void initializeIndices(Cursor cursor) {
        id_index = cursor.getColumnIndex("id");
        guide_id_index = cursor.getColumnIndex("guide_id");
        import_id_index = cursor.getColumnIndex("import_id");
        name_index = cursor.getColumnIndex("name");
        description_index = cursor.getColumnIndex("description");
        image_index = cursor.getColumnIndex("image");
        allowRating_index = cursor.getColumnIndex("allowRating");
        addToSchedule_index = cursor.getColumnIndex("addToSchedule");
        deleted_index = cursor.getColumnIndex("deleted");
        last_updated_index = cursor.getColumnIndex("last_updated");
        locations_index = cursor.getColumnIndex("locations");
        links_index = cursor.getColumnIndex("links");
        startTime_index = cursor.getColumnIndex("startTime");
        endTime_index = cursor.getColumnIndex("endTime");
        tracks_index = cursor.getColumnIndex("tracks");
        rank_index = cursor.getColumnIndex("rank");
        allday_index = cursor.getColumnIndex("allday");
        max_capacity_index = cursor.getColumnIndex("max_capacity");
        registered_attendees_index = cursor.getColumnIndex("registered_attendees");
        waitlist_index = cursor.getColumnIndex("waitlist");
        require_login_index = cursor.getColumnIndex("require_login");
        registration_start_date_index = cursor.getColumnIndex("registration_start_date");

        indices_initialized = true;
    }

    public GuideEventCursor(final Cursor cursor, int position) {
        if (!indices_initialized) {
            initializeIndices(cursor);
        }
        // The cursor is shared, not copied. A second wrapper built on the same cursor moves it,
        // and this wrapper's uncached getters then read the new row.
        cursor.moveToPosition(position);
        this.cursor = cursor;
    }

    public long getId() {
        return cursor.getLong(id_index);
    }

    public int getGuideId() {
        return cursor.getInt(guide_id_index);
    }

    public String getImportId() {
        return cursor.getString(import_id_index);
    }

    public String getName() {
        return cursor.getString(name_index);
    }

    public String getDescription() {
        return cursor.getString(description_index);
    }

    public String getImage() {
        return cursor.getString(image_index);
    }

    public boolean getAllowRating() {
        // Flag columns are stored as integers, and any nonzero value reads as true.
        return cursor.getShort(allowRating_index) != 0;
    }

    public boolean getAddToSchedule() {
        return cursor.getShort(addToSchedule_index) != 0;
    }

    public boolean getDeleted() {
        return cursor.getShort(deleted_index) != 0;
    }

    public String lastUpdated() {
        return cursor.getString(last_updated_index);
    }

    public String getLocations() {
        return cursor.getString(locations_index);
    }

    public String getLinks() {
        return cursor.getString(links_index);
    }

    public String getLocalStartTimeString() {
        return cursor.getString(startTime_index);
    }

    public String getLocalEndTimeString() {
        return cursor.getString(endTime_index);
    }

    public String getTracks() {
        return cursor.getString(tracks_index);
    }

    public int getRank() {
        return cursor.getInt(rank_index);
    }

    public boolean getAllDay() {
        return cursor.getShort(allday_index) != 0;
    }

    public Date getStartDate(TimeZone timeZone){
        // The first result is cached, so the zone passed on the first call wins and later zones
        // are ignored. A null zone parses in the device default zone.
        if (startDate != null) return startDate;
        if (timeZone != null) {
            startDate = DateUtil.iso8601ToDate(getLocalStartTimeString(), timeZone);
        } else {
            startDate = DateUtil.iso8601ToDate(getLocalStartTimeString(), TimeZone.getDefault());
        }
        return startDate;
    }

    public Date getEndDate(TimeZone timeZone){
        if (endDate != null) return endDate;
        if (timeZone != null) {
            endDate = DateUtil.iso8601ToDate(getLocalEndTimeString(), timeZone);
        } else {
            endDate = DateUtil.iso8601ToDate(getLocalEndTimeString(), TimeZone.getDefault());
        }
        return endDate;
    }

    public LocalDateTime getLocalStartTime() {
        // A null start string leaves localStartTime null, and because null is not cached the
        // column is read and parsed again on every call.
        if (localStartTime != null) return localStartTime;
        setLocalStartTime();
        return localStartTime;
    }

    private void setLocalStartTime() {
        final int startTimeIndex = cursor.getColumnIndex("startTime");
        final String startTimeString = cursor.getString(startTimeIndex);
        if (startTimeString != null) {
            localStartTime = GuideEvent.parseLocalDateTime(startTimeString);
        }
    }

    public LocalDateTime getLocalEndTime() {
        if (localEndTime != null) return localEndTime;
        setLocalEndTime();
        return localEndTime;
    }

    private void setLocalEndTime() {
        final int endTimeIndex = cursor.getColumnIndex("endTime");
        final String endTimeString = cursor.getString(endTimeIndex);
        if (endTimeString != null) {
            localEndTime = GuideEvent.parseLocalDateTime(endTimeString);
        }
        // An end that is not strictly after the start is dropped. For example, a start of 10:00
        // with an end of 10:00 or 09:30 leaves localEndTime null, which setInterval treats as
        // having no end. This check calls getLocalStartTime, so the start gets cached too.
        if (localEndTime != null) {
            if (!localEndTime.isAfter(getLocalStartTime())) {
                localEndTime = null;
            }
        }
    }

    public Interval getInterval(DateTimeZone timeZone) {
        // Cached after the first call, so the zone passed first fixes the interval for this
        // instance.
        if (interval == null) setInterval(timeZone);
        return interval;
    }

    /**
     * Re-reads both local times from the current row on every call. It needs a non-null start
     * string, because localStartTime is dereferenced without a check.
     */
    public void setInterval(DateTimeZone timeZone) {
        setLocalStartTime();
        setLocalEndTime();
        final DateTime startTime = localStartTime.toDateTime(timeZone);
        DateTime endTime;
        // Example: an event starting at 14:30 with no usable end spans from 14:30 to 00:00 of the
        // following day in the given zone.
        if (localEndTime == null) {
            // No end time, so the span runs until the start of the next day.
            endTime = localStartTime.toLocalDate().plusDays(1).toDateTimeAtStartOfDay(timeZone);
        } else {
            // There is an end time, so use a time span from start to end.
            endTime = localEndTime.toDateTime(timeZone);
        }
        interval = new Interval(startTime, endTime);
    }

    public boolean isHappeningNow(DateTime dateTime, DateTimeZone timeZone) {
        // Joda intervals are half-open, so the start instant counts as happening now and the end
        // instant does not.
        return getInterval(timeZone).contains(dateTime);
    }

    public boolean isHappeningLater(DateTime dateTime, DateTimeZone timeZone) {
        // The start must be strictly after dateTime, so an event that starts exactly at dateTime
        // is happening now, not later.
        return getInterval(timeZone).getStart().isAfter(dateTime);
    }

    @Override
    public Integer getMaxCapacity() {
        // The count is read as text so that a null or empty column maps to -1. For example, "25"
        // gives 25, while non-numeric text throws NumberFormatException.
        final String maxCapacity = cursor.getString(max_capacity_index);
        return TextUtils.isEmpty(maxCapacity) ? -1 : Integer.parseInt(maxCapacity);
    }

    @Override
    public Integer getRegisteredAttendees() {
        final String registeredAttendees = cursor.getString(registered_attendees_index);
        return TextUtils.isEmpty(registeredAttendees) ? -1 : Integer.parseInt(registeredAttendees);
    }

    @Override
    public Boolean getWaitlist() {
        return cursor.getShort(waitlist_index) != 0;
    }

    @Override
    public Boolean getRequireLogin() {
        return cursor.getShort(require_login_index) != 0;
    }

    public String getLocalRegistrationStartDateString() {
        return cursor.getString(registration_start_date_index);
    }

    public Date getRegistrationStartDate(TimeZone timeZone){
        // Follows the same caching and default-zone rules as getStartDate.
        if (registrationStartDate != null) return registrationStartDate;
        if (timeZone != null) {
            registrationStartDate = DateUtil.iso8601ToDate(getLocalRegistrationStartDateString(), timeZone);
        } else {
            registrationStartDate = DateUtil.iso8601ToDate(getLocalRegistrationStartDateString(), TimeZone.getDefault());
        }
        return registrationStartDate;
    }

    @Override
    public LocalDateTime getLocalRegistrationStartTime() {
        if (localRegistrationStartTime != null) return localRegistrationStartTime;
        setLocalRegistrationStartTime();
        return localRegistrationStartTime;
    }

    private void setLocalRegistrationStartTime() {
        final int registrationStartDateIndex = cursor.getColumnIndex("registration_start_date");
        final String registrationStartTimeString = cursor.getString(registrationStartDateIndex);
        // As with the start time, a null value is not cached, so the column is read again on each
        // call.
        if (registrationStartTimeString != null) {
            localRegistrationStartTime = GuideEvent.parseLocalDateTime(registrationStartTimeString);
        }
    }
}
