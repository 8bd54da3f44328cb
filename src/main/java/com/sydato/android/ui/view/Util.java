/*
 * Static helper, never instantiated, that shows or hides a row's divider by the row's position.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.Adapter;

/**
 * Helpers shared by list adapters.
 */
public class Util {

    private Util() {
    }

    /**
     * Shows the row's divider on every row but the adapter's last one.
     */
    public static void refreshDivider(Adapter adapter, View row, int position, int dividerId) {
        View divider = row.findViewById(dividerId);
        if (divider != null) {
            // With 5 rows, positions 0 to 3 show the divider and position 4 hides it. Rows without
            // that view are left alone.
            divider.setVisibility(position < adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
