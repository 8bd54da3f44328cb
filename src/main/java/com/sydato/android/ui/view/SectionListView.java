/*
 * ListView that registers itself as its own scroll listener and keeps a sorted map from each
 * section's start position to its tag. On every scroll callback it looks up the section that holds
 * the first visible row. It tells the listener only when that section differs from the last one
 * reported.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Map;
import java.util.TreeMap;

/**
 * ListView whose rows are grouped into sections, each starting at a tagged position. While
 * scrolling it reports the section that holds the first visible row.
 */
public class SectionListView extends ListView implements AbsListView.OnScrollListener {

    public interface SectionListener {
        void onSectionChanged(int sectionPosition, Object sectionTag);
    }

    private final TreeMap<Integer, Object> tags = new TreeMap<>();
    private SectionListener sectionListener;
    private int currentSection = -1;

    public SectionListView(Context context) {
        super(context);
        init();
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Uses the superclass setter. If a caller later calls setOnScrollListener, this view is no
        // longer the listener and section reports stop.
        super.setOnScrollListener(this);
    }

    public void setSectionListener(SectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void tagSection(int position, Object tag) {
        tags.put(position, tag);
        // Reset so the next scroll reports again, even if the same section is still on top.
        currentSection = -1;
    }

    public void clearTags() {
        tags.clear();
        currentSection = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // floorEntry picks the greatest start at or before the first visible row. With tags at 0
        // and 10, row 12 maps to section 10. Rows before the first tag give null, and nothing is
        // reported.
        Map.Entry<Integer, Object> section = tags.floorEntry(firstVisibleItem);
        if (section != null && section.getKey() != currentSection) {
            currentSection = section.getKey();
            if (sectionListener != null) {
                sectionListener.onSectionChanged(section.getKey(), section.getValue());
            }
        }
    }
}
