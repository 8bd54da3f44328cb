/*
 * Formats a Joda LocalDateTime through DateUtils.formatDateRange with a fixed UTC zone.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats a guide-local wall time with android.text.format.DateUtils flags. The time is already in
 * the guide's time zone, so it is formatted as is, whatever the device's zone.
 */
public class FormatDateTime {

    public String formatDateString(Context context, LocalDateTime time, int flags) {
        // The wall time is read as UTC and printed in UTC, so 09:30 comes back as 09:30 on any
        // device.
        long millis = time.toDateTime(DateTimeZone.UTC).getMillis();
        // A fresh Formatter is made for each call, since formatDateRange appends to the one it is
        // given.
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, millis, millis, flags, "UTC").toString();
    }
}
