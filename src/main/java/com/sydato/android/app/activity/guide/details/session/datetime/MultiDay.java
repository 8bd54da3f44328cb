/*
 * Builds both columns of the date box from a start and an end LocalDateTime, with the divider
 * between them.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDateTime;

/**
 * A session spanning dates: the start on the left, the end on the right, each as date with its
 * time below unless the session is all-day.
 */
public class MultiDay extends ViewModel {
    private final LocalDateTime start;
    private final LocalDateTime end;
    private final boolean allDay;

    public MultiDay(LocalDateTime start, LocalDateTime end, Boolean allDay) {
        this.start = start;
        this.end = end;
        // A null allDay counts as false, so the times are shown.
        this.allDay = Boolean.TRUE.equals(allDay);
    }

    @Override
    public String getBoldLeft() {
        return date(start.toLocalDate());
    }

    @Override
    public String getLeft() {
        // Example: a timed start gives the weekday, a space and the short time; an all-day session
        // drops the space and the time.
        return allDay ? weekday(start.toLocalDate()) : weekday(start.toLocalDate()) + " " + time(start.toLocalTime());
    }

    @Override
    public String getBoldRight() {
        return date(end.toLocalDate());
    }

    @Override
    public String getRight() {
        return allDay ? weekday(end.toLocalDate()) : weekday(end.toLocalDate()) + " " + time(end.toLocalTime());
    }

    @Override
    public boolean getShowDivider() {
        return true;
    }
}
