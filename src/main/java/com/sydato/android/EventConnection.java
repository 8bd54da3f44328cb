/*
 * Plain data holder for one EVENT_CONNECTION row, stored and loaded by EventConnectionDao, with a
 * nullable wrapper for every column so SQL NULL maps to null.
 */
package com.sydato.android;

/**
 * A connection of the user who attends an event; one row per event and user.
 */
public class EventConnection {

    /**
     * Null until the first insert, when EventConnectionDao writes in the row id that SQLite
     * assigns.
     */
    private Long id;
    private Long eventId;
    private String userId;

    public EventConnection() {
    }

    public EventConnection(Long id) {
        this.id = id;
    }

    public EventConnection(Long id, Long eventId, String userId) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
