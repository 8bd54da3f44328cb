/*
 * LinearLayout that gives every added child one shared click listener and keeps the selected id.
 * Each child's selected state is set by comparing its id with that id, both when the child is
 * added and whenever the selection changes.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Row of tabs: each child is a tab identified by its view id. Tapping a tab selects it and tells
 * the listener; setSelectedId only changes the selection.
 */
public class TabGroup extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int id);
    }

    private OnTabSelectedListener listener;
    private int selectedId = View.NO_ID;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is updated before the listener runs, so getSelectedId already returns
            // the tapped id inside onTabSelected.
            setSelectedId(v.getId());
            if (listener != null) {
                listener.onTabSelected(v.getId());
            }
        }
    };

    public TabGroup(Context context) {
        super(context);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Overriding this overload also covers the other addView variants, which all funnel into
        // it, and children inflated from XML.
        super.addView(child, index, params);
        child.setOnClickListener(tabClickListener);
        child.setSelected(child.getId() == selectedId);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Only removeAllViews resets the selection; removing single views keeps it.
        selectedId = View.NO_ID;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        selectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child.getId() == id);
        }
    }
}
