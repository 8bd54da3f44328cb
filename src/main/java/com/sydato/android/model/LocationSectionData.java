/*
 * Builds map-search location rows from a cursor, one Item per row holding the int id and the name.
 * When a row is tapped it posts an ItemClick on the Bus. Unlike the event and POI sections, these
 * rows never show a subtitle.
 */
package com.sydato.android.model;

import android.database.Cursor;

import com.sydato.android.messaging.Bus;
import com.sydato.android.ui.view.MultipleChoiceView;

/**
 * Locations found by a map search ("id" and "name" columns). A click is posted on the bus as an
 * ItemClick.
 */
public class LocationSectionData extends ListSectionData<LocationSectionData.Item>
        implements MultipleChoiceView.ContentData<LocationSectionData.Item> {

    public static class Item implements MultipleChoiceView.Item {
        private final int locationId;
        private final String title;

        private Item(int locationId, String title) {
            this.locationId = locationId;
            this.title = title;
        }

        public int getLocationId() {
            return locationId;
        }

        @Override public String getTitle() {
            return title;
        }

        @Override public boolean hasSubtitle() {
            // Always false, matching getSubtitle, which always returns null.
            return false;
        }

        @Override public String getSubtitle() {
            return null;
        }
    }

    public static class ItemClick {
        public final Item item;

        private ItemClick(Item item) {
            this.item = item;
        }
    }

    public LocationSectionData(Cursor cursor) {
        // The "id" and "name" column indexes are looked up again on every row. An empty cursor
        // gives no items.
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            add(new Item(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name"))));
        }
    }

    @Override
    public void onItemClick(Item item) {
        Bus.post(new ItemClick(item));
    }
}
