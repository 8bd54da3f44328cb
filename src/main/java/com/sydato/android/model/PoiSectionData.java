/*
 * Builds map-search POI rows from a cursor, one Item per row with the long id, the name and the
 * label. When a row is tapped it posts an ItemClick on the Bus. The label column is optional; a
 * cursor without it gives rows with no subtitle.
 */
package com.sydato.android.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.sydato.android.messaging.Bus;
import com.sydato.android.ui.view.MultipleChoiceView;

/**
 * POIs found by a map search ("id", "name" and optional "label" columns), the label as subtitle.
 * A click is posted on the bus as an ItemClick.
 */
public class PoiSectionData extends ListSectionData<PoiSectionData.Item>
        implements MultipleChoiceView.ContentData<PoiSectionData.Item> {

    public static class Item implements MultipleChoiceView.Item {
        public final long poiId;
        private final String title;
        private final String label;

        private Item(long poiId, String title, String label) {
            this.poiId = poiId;
            this.title = title;
            this.label = label;
        }

        @Override public String getTitle() {
            return title;
        }

        @Override public boolean hasSubtitle() {
            // Uses TextUtils.isEmpty, so both a null label and an empty one hide the subtitle. The
            // event rows, by contrast, test only for null.
            return !TextUtils.isEmpty(label);
        }

        @Override public String getSubtitle() {
            return label;
        }
    }

    public static class ItemClick {
        public final Item item;

        private ItemClick(Item item) {
            this.item = item;
        }
    }

    public PoiSectionData(Cursor cursor) {
        // Found once, before the loop. It is -1 when the column is absent, and every label is then
        // null.
        int labelIndex = cursor.getColumnIndex("label");
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            add(new Item(cursor.getLong(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    labelIndex == -1 ? null : cursor.getString(labelIndex)));
        }
    }

    @Override
    public void onItemClick(Item item) {
        Bus.post(new ItemClick(item));
    }
}
