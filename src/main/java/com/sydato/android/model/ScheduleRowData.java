/*
 * Immutable set of the values one schedule list row shows, all fixed by the caller at
 * construction. The time, alarm, connections-count and location texts are stored ready to display.
 * headerId and headerTextString place the row under its section header, and eventId ties the row
 * to its event. The same position in a list of these matches the schedule cursor row in
 * MyScheduleDataImpl.
 */
package com.sydato.android.model;

import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.session.EventLimitedData;

import java.util.List;

/**
 * The precomputed texts and flags of one schedule row.
 */
public class ScheduleRowData {
    public final long eventId;
    public final String eventTitleString;
    public final String eventStartTimeString;
    public final String eventEndTimeString;
    public final String alarmString;
    public final List<Integer> trackColorsList;
    public final String headerTextString;
    public final long headerId;
    public final String connectionsCount;
    public final EventLimitedData eventLimitedData;
    public final boolean isAdded;
    public final boolean allDay;
    public final boolean allowAdd;
    public final String locationText;

    public ScheduleRowData(long eventId, String eventTitleString, String eventStartTimeString,
                           String eventEndTimeString, String alarmString, List<Integer> trackColorsList,
                           String headerTextString, long headerId, String connectionsCount,
                           EventLimitedData eventLimitedData, boolean isAdded, boolean allDay,
                           boolean allowAdd, String locationText) {
        this.eventId = eventId;
        this.eventTitleString = eventTitleString;
        this.eventStartTimeString = eventStartTimeString;
        this.eventEndTimeString = eventEndTimeString;
        this.alarmString = alarmString;
        this.trackColorsList = trackColorsList;
        this.headerTextString = headerTextString;
        this.headerId = headerId;
        this.connectionsCount = connectionsCount;
        this.eventLimitedData = eventLimitedData;
        this.isAdded = isAdded;
        this.allDay = allDay;
        this.allowAdd = allowAdd;
        this.locationText = locationText;
    }

    /** An empty alarm text means no alarm is set for the event. */
    public boolean hasAlarm() {
        // TextUtils.isEmpty is true for both null and "", so either one counts as no alarm.
        return !TextUtils.isEmpty(alarmString);
    }
}
