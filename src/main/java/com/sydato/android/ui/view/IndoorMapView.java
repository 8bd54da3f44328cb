/*
 * Map view over GuideRegion values that uses the `pin` drawable for the selected pin and treats
 * regions as the same when their ids match.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sydato.android.R;
import com.sydato.android.guide.GuideRegion;

public class IndoorMapView extends MapView<GuideRegion> {

    /**
     * Two nulls match, and one reference always matches itself. Otherwise a null region or a
     * missing id on either side means different, so two distinct region objects without ids never
     * match.
     */
    private static final ValueComparator<GuideRegion> COMPARATOR = new ValueComparator<GuideRegion>() {
        @Override
        public boolean areSame(GuideRegion first, GuideRegion second) {
            if (first == null) {
                return second == null;
            } else if (first == second) {
                return true;
            } else if (second == null || first.getId() == null || second.getId() == null) {
                return false;
            } else {
                return first.getId().equals(second.getId());
            }
        }
    };

    public IndoorMapView(Context context) {
        super(context);
        setComparator(COMPARATOR);
    }

    @Override
    protected Drawable getSelectedPinDrawable() {
        return getResources().getDrawable(R.drawable.pin);
    }

}
