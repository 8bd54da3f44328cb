/*
 * Fills the date box for a session that has a start time and no end, from a date and a LocalTime.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/** A session with only a start: its day on the left, the start time on the right. */
public class NoEndTime extends ViewModel {
    private final LocalDate date;
    private final LocalTime start;

    public NoEndTime(LocalDate date, LocalTime start) {
        this.date = date;
        this.start = start;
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
        // The start time alone sits in the bold right slot; the plain right slot stays null and is
        // hidden.
        return time(start);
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
