/*
 * Plain holder for one guidebook_event_track row, pairing an event id with a track id. Unlike
 * GuideEventLocation, it keeps no session and resolves no related object.
 */
package com.sydato.android.guide;

/**
 * Links a session to a track by track id.
 */
public class GuideEventTrack {

    private Long eventId;
    private Long trackId;

    public GuideEventTrack() {
    }

    public GuideEventTrack(Long eventId, Long trackId) {
        this.eventId = eventId;
        this.trackId = trackId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getTrackId() {
        return trackId;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

}
