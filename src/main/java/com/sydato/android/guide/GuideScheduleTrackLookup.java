/*
 * Plain holder for one pairing of an event id with a schedule id, both nullable Longs and neither
 * acting as a key. GuideScheduleTrackLookupDao reads and writes it as one table row.
 */
package com.sydato.android.guide;

/**
 * Links a session to one of its schedule tracks (guidebook_schedule rows).
 */
public class GuideScheduleTrackLookup {

    private Long eventId;
    private Long scheduleId;

    public GuideScheduleTrackLookup() {
    }

    /**
     * The arguments follow the table's column order, which GuideScheduleTrackLookupDao.readEntity
     * passes in by position.
     */
    public GuideScheduleTrackLookup(Long eventId, Long scheduleId) {
        this.eventId = eventId;
        this.scheduleId = scheduleId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

}
