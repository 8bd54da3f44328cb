/*
 * Generic over the value it computes. An implementation derives that value from the event's local
 * start and end, the day being shown, and a time zone.
 */
package com.sydato.android.model;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Gives one display value of an event for the day being shown (referenceDate).
 */
public interface DisplayProvider<T> {
    T get(LocalDateTime startTime, LocalDateTime endTime, LocalDate referenceDate, DateTimeZone timeZone);
}
