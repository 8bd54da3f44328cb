/*
 * Wraps a HeaderSpinner, using the IcsSpinner's parent view as its container, and fills it with
 * items that each hold one GuideMap. Items compare by map id, so selecting a newly built item for
 * a map picks the row already added for it.
 */
package com.sydato.android.ui.view;

import android.view.View;

import com.sydato.android.app.widget.spinner.IcsSpinner;
import com.sydato.android.guide.GuideMap;

/**
 * Header spinner listing a guide's maps.
 */
public class MapSpinner {

    public static class MapSpinnerItem implements HeaderSpinner.Item {

        private final GuideMap map;

        public MapSpinnerItem(GuideMap map) {
            this.map = map;
        }

        public GuideMap getMap() {
            return map;
        }

        @Override
        public String getName() {
            return map.getName();
        }

        /**
         * Items are the same when they stand for the same map, so a new item can select an
         * existing row.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MapSpinnerItem)) {
                return false;
            }
            Long id = map.getId();
            Long otherId = ((MapSpinnerItem) o).map.getId();
            // Two maps with null ids count as equal.
            return id == null ? otherId == null : id.equals(otherId);
        }

        @Override
        public int hashCode() {
            // Uses the same id as equals, with 0 for a null id, so equal items always hash alike.
            return map.getId() == null ? 0 : map.getId().hashCode();
        }
    }

    private final HeaderSpinner<MapSpinnerItem> spinner;

    /**
     * The spinner's parent is used as the header container.
     */
    public MapSpinner(IcsSpinner icsSpinner) {
        // The parent must be a View for this cast to succeed.
        spinner = new HeaderSpinner<>((View) icsSpinner.getParent());
    }

    public void addItem(MapSpinnerItem item) {
        spinner.addItem(item);
    }

    public void setSelectedItem(MapSpinnerItem item) {
        spinner.setSelectedItem(item);
    }

    public void setListener(HeaderSpinner.Listener<MapSpinnerItem> listener) {
        spinner.setListener(listener);
    }
}
