/*
 * Shows a region selection in a clickable row with a title, an optional subtitle and an arrow
 * indicator, and forwards clicks on the row to a Listener with the current selection. The number
 * of links picks the layout. No links gives a plain, unclickable location name, one link gives
 * that link's name over the location, and several give a counted title with a list of names.
 * showNoSelection instead shows a pluralised region count taken from the last setRegionCount call.
 */
package com.sydato.android.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.RegionSelection;

public class SelectionView {

    public interface Listener {
        void onClick(RegionSelection selection);
    }

    private final View container;
    private final TextView title;
    private final TextView subtitle;
    private final ImageView indicator;

    private RegionSelection selection;
    private Listener listener;
    private int linkCount = 0;
    private int regionCount = 0;

    /**
     * Clicks are dropped unless both a listener and a selection exist, so a click before
     * setSelection does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasListener() && selection != null) {
                listener.onClick(selection);
            }
        }
    };

    public SelectionView(View container) {
        this.container = container;
        this.title = (TextView)container.findViewById(R.id.title);
        this.subtitle = (TextView)container.findViewById(R.id.subtitle);
        this.indicator = (ImageView)container.findViewById(R.id.table_row_arrow);

        container.setOnClickListener(clickListener);
    }

    /**
     * The selection must be non-null, because its link count is read straight away.
     */
    public void setSelection(RegionSelection selection) {
        this.selection = selection;
        this.linkCount = selection.links.size();
        refresh();
    }

    public void showNoSelection() {
        container.setVisibility(View.VISIBLE);
        // With regionCount still at its default of 0, the plural resource is formatted for zero.
        String regionText = container.getResources().getQuantityString(R.plurals.NUMBER_OF_CLICKABLE_REGIONS, regionCount, regionCount);
        title.setText(regionText);
        subtitle.setText("");
        subtitle.setVisibility(View.GONE);
        setClickable(false);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void setRegionCount(int regionCount) {
        this.regionCount = regionCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void refresh() {
        if (linkCount == 0) {
            setClickable(false);
            setText(selection.location.getName(), null);
        } else if (linkCount > 1) {
            setClickable(true);
            setText(
                selection.location.getName() + " (" + linkCount + ")",
                makeMultipleItemsSubtitle()
            );
        } else {
            setClickable(true);
            setText(selection.getSingleName(), selection.location.getName());
        }
    }

    private void setClickable(boolean clickable) {
        container.setClickable(clickable);
        // INVISIBLE rather than GONE keeps the arrow's space, so the text does not shift when
        // clickability changes.
        indicator.setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
    }

    private void setText(
        String title,
        String subtitle
    ) {
        // An empty title leaves the previous title in place; an empty subtitle hides the subtitle
        // that was visible before.
        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            this.subtitle.setText(subtitle);
            this.subtitle.setVisibility(View.VISIBLE);
        } else {
            this.subtitle.setText("");
            this.subtitle.setVisibility(View.GONE);
        }
    }

    private String makeMultipleItemsSubtitle() {
        // Joins the names from getNames(5) with ", " into one subtitle line.
        return com.sydato.android.util.Util.joinCollection(", ", selection.getNames(5));
    }

    private boolean hasListener() {
        return listener != null;
    }
}
