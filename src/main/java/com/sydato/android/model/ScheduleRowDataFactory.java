/*
 * Builds the display data for one schedule row from the current row of a GuideEventCursor, for the
 * single date, hour offset and time zone fixed at construction, so one instance serves one day's
 * list. Each fromEventCursor call asks the header, start-time and description provider factories
 * for text, ScheduleUtil for alarm, track colour and my-schedule state, and three DAOs for
 * attendee counts and locations. No state changes between calls; only the cursor and the passed
 * my-schedule DAO vary per row.
 */
package com.sydato.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ScheduleRowDataFactory {
    public final LocalDate currentDate;
    public final DateTimeZone timeZone;
    private final HeaderProvider.Factory headerProviderFactory;
    private final StartTimeStringProvider.Factory startTimeProviderFactory;
    private final DescriptionProvider.Factory descriptionProviderFactory;
    private final Context context;
    private final int hourOffset;
    private final GuideTrackDao trackDao;
    private final EventConnectionDao eventConnectionDao;
    private final GuideEventLocationDao eventLocationDao;

    public ScheduleRowDataFactory(
            LocalDate date,
            int hourOffset,
            DateTimeZone timeZone,
            Context context,
            GuideTrackDao trackDao,
            EventConnectionDao eventConnectionDao,
            GuideEventLocationDao eventLocationDao)
    {
        currentDate = date;
        this.hourOffset = hourOffset;
        // The three provider factories get the same date and hour offset as this factory, so all
        // texts for a row agree on which day of a multi-day event is being shown.
        this.headerProviderFactory = new HeaderProvider.Factory(date, hourOffset, context);
        this.startTimeProviderFactory = new StartTimeStringProvider.Factory(date, hourOffset, context);
        this.descriptionProviderFactory = new DescriptionProvider.Factory(date, hourOffset, context);
        this.timeZone = timeZone;
        this.context = context;
        this.trackDao = trackDao;
        this.eventConnectionDao = eventConnectionDao;
        this.eventLocationDao = eventLocationDao;
    }

    /**
     * Each of these three helpers first lets the factory choose a provider for the event, then
     * asks it for the text using the event's local start and end and this factory's date and zone.
     */
    private Header getHeader(GuideEventCursor eventCursor) {
        return headerProviderFactory.get(eventCursor).get(
                eventCursor.getLocalStartTime(),
                eventCursor.getLocalEndTime(),
                currentDate, timeZone);
    }

    private String getStartTimeText(GuideEventCursor eventCursor) {
        return startTimeProviderFactory.get(eventCursor).get(
                eventCursor.getLocalStartTime(),
                eventCursor.getLocalEndTime(),
                currentDate, timeZone);
    }

    private String getDescriptionText(GuideEventCursor eventCursor) {
        return descriptionProviderFactory.get(eventCursor).get(
                eventCursor.getLocalStartTime(),
                eventCursor.getLocalEndTime(),
                currentDate, timeZone);
    }

    /**
     * The my-schedule DAO comes in per call rather than being held as a field, and only the event
     * id is read from the cursor.
     */
    private String getAlarmText(GuideEventCursor eventCursor, MyScheduleItemDao viaMyScheduleDao) {
        return ScheduleUtil.getAlarmText(eventCursor.getId(), viaMyScheduleDao, context, false, true);
    }

    private List<Integer> getTrackColors(GuideEventCursor eventCursor) {
        return ScheduleUtil.getTrackColors(eventCursor, trackDao);
    }

    /**
     * Counts EventConnection rows whose event id matches this event; a count of zero yields an
     * empty string so no number is shown, while 3 yields "3".
     */
    private String getConnectedAttendeesCount(GuideEventCursor eventCursor) {
        long count = eventConnectionDao.queryBuilder()
                .where(EventConnectionDao.Properties.EventId.eq(eventCursor.getId()))
                .count();
        return count > 0 ? String.valueOf(count) : "";
    }

    /**
     * Wraps the event's capacity and registration data; if the wrapper cannot read the cursor and
     * throws IllegalStateException, a database debug report is sent with the guide and event ids
     * and a placeholder is used so the row still builds.
     */
    private EventLimitedData getEventLimitedData(GuideEventCursor eventCursor) {
        EventLimitedData eventLimitedData;

        try {
            eventLimitedData = new EventLimitedData(eventCursor);
        } catch (IllegalStateException e) {
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(trackDao.getDatabase(), e,
                    eventCursor.getGuideId(), eventCursor.getId());

            // Placeholder event: capacity and registered attendees are -1, and waitlist, login
            // requirement and registration start are null.
            eventLimitedData = new EventLimitedData(new LimitedEvent() {
                @Override
                public Integer getMaxCapacity() {
                    return -1;
                }

                @Override
                public Integer getRegisteredAttendees() {
                    return -1;
                }

                @Override
                public Boolean getWaitlist() {
                    return null;
                }

                @Override
                public Boolean getRequireLogin() {
                    return null;
                }

                @Override
                public LocalDateTime getLocalRegistrationStartTime() {
                    return null;
                }
            });
        }

        return eventLimitedData;
    }

    private boolean getIsAdded(GuideEventCursor eventCursor) {
        return ScheduleUtil.isAddedToMySchedule(context, eventCursor.getId());
    }

    /**
     * Recomputes the description text rather than taking it from fromEventCursor, so the
     * description provider runs twice per row.
     */
    private boolean getAllDay(GuideEventCursor eventCursor) {
        String descriptionText = getDescriptionText(eventCursor);
        // Because && binds tighter than ||, this is true when the description is the all-day text,
        // or when the event spans several days under the hour offset and the current date is not
        // its end day; a three-day timed event is all-day on its first two days and not on the
        // last.
        return !TextUtils.isEmpty(descriptionText) && descriptionText.equals(context.getString(R.string.ALL_DAY_EVENT)) ||
               ScheduleUtil.isMultiDayEvent(hourOffset, eventCursor) && !ScheduleUtil.isEndDay(currentDate, hourOffset, eventCursor);
    }

    private boolean getAllowAdd(GuideEventCursor eventCursor) { return eventCursor.getAddToSchedule(); }

    /**
     * The location table is queried only when the cursor's locations field is non-empty; no linked
     * rows give "", two or more give the multiple-locations text, and one gives that location's
     * name or "" if it has no location.
     */
    private String getLocationText(GuideEventCursor eventCursor) {
        String locationText;
        if(!TextUtils.isEmpty(eventCursor.getLocations())) {
            List<GuideEventLocation> eventLocations = eventLocationDao.queryBuilder()
                    .where(GuideEventLocationDao.Properties.EventId.eq(eventCursor.getId())).list();
            if(eventLocations.isEmpty()) {
                locationText = "";
            } else if (eventLocations.size() > 1) {
                locationText = context.getString(R.string.MULTIPLE_LOCATIONS);
            } else {
                GuideLocation location = eventLocations.get(0).getLocation();
                locationText = (location == null) ? "" : location.getName();
            }
        } else {
            locationText = "";
        }
        return locationText;
    }

    /**
     * The header is computed once so its text and id come from the same provider; the arguments
     * must stay in the order of the ScheduleRowData constructor.
     */
    public ScheduleRowData fromEventCursor(GuideEventCursor eventCursor, MyScheduleItemDao viaMyScheduleDao) {
        Header header = getHeader(eventCursor);
        return new ScheduleRowData(
                eventCursor.getId(),
                eventCursor.getName(),
                getStartTimeText(eventCursor),
                getDescriptionText(eventCursor),
                getAlarmText(eventCursor, viaMyScheduleDao),
                getTrackColors(eventCursor),
                header.text,
                header.id,
                getConnectedAttendeesCount(eventCursor),
                getEventLimitedData(eventCursor),
                getIsAdded(eventCursor),
                getAllDay(eventCursor),
                getAllowAdd(eventCursor),
                getLocationText(eventCursor));
    }
}
