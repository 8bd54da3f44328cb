/*
 * Produces the secondary text shown for a schedule event, chosen per event and per day of a span.
 * Factory has one hook for each case the base factory separates (standard, first, middle and end
 * day), and each hook returns a DateSpan or an EndTime built with the factory's context and hour
 * offset. A provider's get turns the event's start and end into text: an end time or end date in
 * words, a day count, or a fixed all-day label.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.IdiomaticDateString;
import com.sydato.android.util.ScheduleFormatDateTime;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Chooses the correct event description and converts the associated date time values to text.
 */
public abstract class DescriptionProvider implements DisplayProvider<String> {
    public static class Factory extends DisplayProviderFactory<DescriptionProvider> {
        private final Context context;
        /**
         * Kept here as well as passed to the base factory, because every provider created below
         * needs it.
         */
        private final int hourOffset;

        public Factory(LocalDate selectedDate, int hourOffset, Context context) {
            super(selectedDate, hourOffset);
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override protected DescriptionProvider getStandard(GuideEventCursor event) {
            // All-day events show their length in days, while timed ones show when they end.
            if (event.getAllDay()) {
                return new DateSpan(context, hourOffset);
            } else {
                return new EndTime(context, hourOffset);
            }
        }

        @Override protected DescriptionProvider getFirstDay(GuideEventCursor event) {
            // On the first day, an event that ScheduleUtil judges multi-day under the hour offset
            // shows a day count; a single-day event shows its end time.
            boolean isMultiDay = ScheduleUtil.isMultiDayEvent(hourOffset, event);
            if (isMultiDay) {
                return new DateSpan(context, hourOffset);
            } else {
                return new EndTime(context, hourOffset);
            }
        }

        @Override protected DescriptionProvider getMiddleDay(GuideEventCursor event) {
            return new DateSpan(context, hourOffset);
        }

        @Override protected DescriptionProvider getEndDay(GuideEventCursor event) {
            if (event.getAllDay()) {
                return new DateSpan(context, hourOffset);
            } else {
                return new EndTime(context, hourOffset);
            }
        }
    }

    /**
     * Uses "until date" for the description.  Date is adjusted for the hour offset.
     */
    public static class UntilDate extends DescriptionProvider {
        private final Context context;
        private final int hourOffset;

        public UntilDate(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate selectedDate, DateTimeZone timeZone) {
            // A missing end gives null rather than text, as it also does in DateSpan and EndTime.
            if (endDateTime == null) {
                return null;
            }

            // Today's date in the default time zone is passed as the reference point, so the
            // wording depends on when this runs relative to the end date.
            IdiomaticDateString idiomaticDateString = new IdiomaticDateString(context, endDateTime, selectedDate,
                    timeZone, new LocalDate(), new ScheduleFormatDateTime(), hourOffset);
            return context.getString(R.string.EVENT_UNTIL, idiomaticDateString.getDateStringWithWords());
        }
    }

    /**
     * Uses the time span in days for the description.  Span is adjusted for the hour offset.
     */
    public static class DateSpan extends DescriptionProvider {
        private final Context context;
        private final int hourOffset;

        public DateSpan(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate selectedDate, DateTimeZone timeZone) {
            if (endDateTime == null) {
                return null;
            }

            // The span counts both ends: if getDaysBetween returns 2, the plural text is chosen
            // for 3 days.
            int days = DateUtil.getDaysBetween(startDateTime, endDateTime, hourOffset) + 1;
            return context.getResources().getQuantityString(R.plurals.TIME_SPAN_DAYS, days, days);
        }
    }

    /**
     * Uses the formatted end time of the event.  Date is adjusted for the hour offset.
     */
    public static class EndTime extends DescriptionProvider {
        private final Context context;
        private final int hourOffset;

        public EndTime(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate selectedDate, DateTimeZone timeZone) {
            if (endDateTime == null) {
                return null;
            }

            IdiomaticDateString idiomaticDateString = new IdiomaticDateString(context, endDateTime, selectedDate,
                    timeZone, new LocalDate(), new ScheduleFormatDateTime(), hourOffset);
            return idiomaticDateString.getDateTimeStringWithWords();
        }
    }

    /**
     * Always just returns all day for the description.
     */
    public static class AllDay extends DescriptionProvider {
        private final Context context;

        public AllDay(Context context) {
            this.context = context;
        }

        /**
         * Ignores all its arguments, so it returns text even when the end time is null.
         */
        @Override public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate selectedDate, DateTimeZone timeZone) {

            return context.getString(R.string.ALL_DAY_EVENT);
        }
    }
}
