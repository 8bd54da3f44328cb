/*
 * Post-processes the inherited date label, replacing every lower-case "noon" in the result with
 * "Noon" and leaving all other text unchanged.
 */
package com.sydato.android.util;

import android.content.Context;

import org.joda.time.LocalDateTime;

/**
 * Date labels as the schedule rows show them: like {@link FormatDateTime}, with "Noon"
 * capitalised (as ScheduleUtil does for its time labels).
 */
public class ScheduleFormatDateTime extends FormatDateTime {

    @Override
    public String formatDateString(Context context, LocalDateTime time, int flags) {
        return super.formatDateString(context, time, flags).replace("noon", "Noon");
    }
}
