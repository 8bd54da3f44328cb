/*
 * A TabGroup that builds one equal-width text tab per filter string. Each tab's view id is its
 * list index, so tab ids match pager positions, and the first tab is selected after every rebuild.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;

import java.util.List;

public class FilterTabs extends TabGroup {
    public void setFilters(List<String> filters) {

        // Old tabs are removed first, so a null or empty list leaves the group empty.
        removeAllViews();

        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                final String filter = filters.get(i);
                final TextView v = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_filter, this, false);
                v.setClickable(true);
                // Zero width with weight 1 shares the row's width equally among the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                v.setLayoutParams(params);
                v.setText(filter);
                // Ids 0 to n-1 match the pager positions that FilterPager passes to setSelectedId.
                v.setId(i);
                v.setTag("tab");
                addView(v);
            }
            if(filters.size() > 0) {
                // The first tab is selected after each rebuild.
                setSelectedId(0);
            }
        }
    }

    public FilterTabs(Context context) {
        super(context);
    }

    public FilterTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
