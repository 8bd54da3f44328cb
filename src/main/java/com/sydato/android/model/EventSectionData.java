/*
 * Builds the event rows of a map-search result list from a cursor and posts a bus event when one
 * of them is tapped. The constructor walks every cursor row once. It turns each start-time text
 * into a Date and then into a display string, both in the guide summary's time zone, and appends
 * one Item per row through ListSectionData.add. onItemClick wraps the tapped Item in an ItemClick
 * and posts it to the Bus for its listeners.
 */
package com.sydato.android.model;

import android.database.Cursor;

import com.sydato.android.messaging.Bus;
import com.sydato.android.ui.view.MultipleChoiceView;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.Guide;

import java.util.Date;
import java.util.TimeZone;

/**
 * Events found by a map search ("id", "name" and "startTime" columns), with their start time in
 * the guide's time zone as subtitle. A click is posted on the bus as an ItemClick.
 */
public class EventSectionData extends ListSectionData<EventSectionData.Item>
        implements MultipleChoiceView.ContentData<EventSectionData.Item> {

    public static class Item implements MultipleChoiceView.Item {
        public final long eventId;
        private final String title;
        private final String subtitle;

        private Item(long eventId, String title, String subtitle) {
            this.eventId = eventId;
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override public String getTitle() {
            return title;
        }

        @Override public boolean hasSubtitle() {
            // Only a null subtitle hides it. The constructor leaves it null when the column is
            // missing, when the row's value is null, or when DateUtil gives no date for the text.
            return subtitle != null;
        }

        @Override public String getSubtitle() {
            return subtitle;
        }
    }

    public static class ItemClick {
        public final Item item;

        private ItemClick(Item item) {
            this.item = item;
        }
    }

    public EventSectionData(Cursor cursor, Guide guide) {
        TimeZone timeZone = guide.getSummary().timeZone;
        // Looked up once, before the loop. A value of -1 means the cursor has no such column, and
        // then every row gets no subtitle.
        int startIndex = cursor.getColumnIndex("startTime");
        // An empty cursor makes moveToFirst return false, so no items are added. After the loop
        // the cursor is left past its last row.
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            String start = startIndex == -1 ? null : cursor.getString(startIndex);
            Date startDate = start == null ? null : DateUtil.iso8601ToDate(start, timeZone);
            add(new Item(cursor.getLong(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    startDate == null ? null : DateUtil.getDateTimeString(startDate, timeZone)));
        }
    }

    @Override
    public void onItemClick(Item item) {
        Bus.post(new ItemClick(item));
    }
}
