/*
 * Assembles one MyScheduleItem from a session event, the guide that owns it and a reminder lead in
 * minutes. The migrator uses it to turn each legacy reminder into a schedule entry.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.controller.sync.TimestampProvider;
import com.sydato.android.guide.GuideEvent;

/**
 * Builds the visible schedule item of a session: keyed by the event id, with the reminder lead
 * turned from minutes into millis, stamped now and with the given sync version.
 */
public class MyScheduleItemCreator {

    private static final long MINUTE_MILLIS = 60 * 1000L;

    private final int alertMinutes;
    private final GuideEvent event;
    private final GuideProvider guide;
    private final TimestampProvider timestampProvider;
    private final long received;

    public MyScheduleItemCreator(int alertMinutes, GuideEvent event, GuideProvider guide, TimestampProvider timestampProvider, long received) {
        this.alertMinutes = alertMinutes;
        this.event = event;
        this.guide = guide;
        this.timestampProvider = timestampProvider;
        this.received = received;
    }

    public MyScheduleItem toMyScheduleItem() {
        MyScheduleItem item = new MyScheduleItem();
        item.setId(event.getId());
        item.setGuideId(guide.getGuideId());
        // The long constant makes the product a long, so a lead of 15 minutes gives 15 * 60000 =
        // 900000 ms with no int overflow.
        item.setPrior(alertMinutes * MINUTE_MILLIS);
        item.setHidden(false);
        // The edit time is read at the moment of the call, so every item built gets the current
        // time rather than the reminder's.
        item.setEdited(timestampProvider.getTimestamp());
        item.setReceived(received);
        return item;
    }
}
