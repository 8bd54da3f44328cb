/*
 * Fills the date box for a timed session that starts and ends on one date.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/** A timed session within one day: its day on the left, start and end times on the right. */
public class SameDay extends ViewModel {
    private final LocalDate date;
    private final LocalTime start;
    private final LocalTime end;

    /**
     * Only the date and the two local times are kept, with no time zone; they are shown as given.
     */
    public SameDay(LocalDate date, LocalTime start, LocalTime end) {
        this.date = date;
        this.start = start;
        this.end = end;
    }

    @Override
    public String getBoldLeft() {
        return weekday(date);
    }

    @Override
    public String getLeft() {
        return date(date);
    }

    @Override
    public String getBoldRight() {
        // Both times share the bold right slot, joined by a spaced dash, so the plain right slot
        // is left null.
        return time(start) + " - " + time(end);
    }

    @Override
    public String getRight() {
        return null;
    }

    @Override
    public boolean getShowDivider() {
        return true;
    }
}
