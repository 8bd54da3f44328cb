/*
 * Builds the sorted set of schedule days on which matching events fall. getAll and getAttending
 * both go through getDates. getDates loads every event from the dao and drops deleted events,
 * those outside the given id set and those failing the track filter. addDates then adds each day
 * from the event's start day through its end day. A null trackIds is stored as an empty array,
 * which turns the track checks off.
 */
package com.sydato.android.network;

import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.util.ScheduleUtil;

import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The schedule days that have events, in date order. A day starts at hourOffset o'clock, so an
 * event at 02:00 with an offset of 4 belongs to the day before; a multi-day event counts on every
 * day it spans.
 */
public class DatesWithEventsQuery {
    private final int hourOffset;
    private final long[] trackIds;

    public DatesWithEventsQuery(int hourOffset, long[] trackIds) {
        this.hourOffset = hourOffset;
        this.trackIds = trackIds == null ? new long[0] : trackIds;
    }

    public Set<LocalDate> getAll(GuideEventDao eventDao) {
        return getDates(eventDao, null);
    }

    /** Only the days of events in the user's schedule for this guide. */
    public Set<LocalDate> getAttending(GuideEventDao eventDao, MyScheduleItemDao myScheduleItemDao, int guideId) {
        // An empty schedule yields no dates at all, while getAll passes null to skip the id check.
        return getDates(eventDao, ScheduleUtil.getMyScheduleItemEventIds(myScheduleItemDao, guideId));
    }

    private Set<LocalDate> getDates(GuideEventDao eventDao, Set<Long> eventIds) {
        Set<LocalDate> dates = new TreeSet<>();
        for (GuideEvent event : eventDao.loadAll()) {
            // When a track filter is set, an event with no tracks is skipped before matchesTracks
            // sees it.
            if (Boolean.TRUE.equals(event.getDeleted())
                    || (eventIds != null && !eventIds.contains(event.getId()))
                    || (trackIds.length > 0 && event.getTracks() == null)
                    || !ScheduleUtil.matchesTracks(event, trackIds)) {
                continue;
            }
            // Called before the local times are read, since addDates works from getLocalStartTime
            // and getLocalEndTime.
            event.setLocalDates();
            // An all-day event keeps its own dates: it starts at midnight, not in the day before.
            addDates(dates, event.getLocalStartTime(), event.getLocalEndTime(),
                    Boolean.TRUE.equals(event.getAllDay()) ? 0 : hourOffset);
        }
        return dates;
    }

    private static void addDates(Set<LocalDate> dates, LocalDateTime start, LocalDateTime end, int hourOffset) {
        // An event with no start time adds no day.
        if (start == null) {
            return;
        }
        // With offset 4, a start at 02:00 on day D maps to D-1, and an end at 23:00 on D+1 stays
        // D+1, so D-1, D and D+1 are added. A missing end adds only the start day, and the
        // do-while adds that day even if the end falls before it.
        LocalDate day = start.minusHours(hourOffset).toLocalDate();
        LocalDate lastDay = end == null ? day : end.minusHours(hourOffset).toLocalDate();
        do {
            dates.add(day);
            day = day.plusDays(1);
        } while (!day.isAfter(lastDay));
    }
}
