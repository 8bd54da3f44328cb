/*
 * Keeps an ordered guide list that merges downloaded guides from GuideSet with a list supplied
 * through setOtherGuides. When reorderDownloaded is set, downloaded guides lead. Guides that were
 * downloaded at the previous refresh but no longer are go right after them rather than in their
 * usual position.
 */
package com.sydato.android.app.activity.discovery.browse;

import com.sydato.android.model.GuideItem;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideList {

    /**
     * Downloaded guides as of the last refresh; compared against the next refresh to spot removed
     * guides.
     */
    private List<GuideItem> myGuides = new ArrayList<>();

    private List<GuideItem> otherGuides = Collections.emptyList();

    private List<GuideItem> guides = Collections.emptyList();

    private final boolean reorderDownloaded;

    public GuideList(boolean reorderDownloaded) {
        this.reorderDownloaded = reorderDownloaded;
    }

    public int size() {
        return guides.size();
    }

    public GuideItem get(int position) {
        return guides.get(position);
    }

    public int indexOf(GuideItem guide) {
        return guides.indexOf(guide);
    }

    public void setOtherGuides(List<GuideItem> otherGuides) {
        this.otherGuides = otherGuides;
        refresh();
    }

    public void refresh() {
        guides = new ArrayList<>();

        List<GuideItem> removed = Collections.emptyList();

        if (reorderDownloaded) {
            // add locally downloaded guides first
            List<GuideItem> myGuides = getMyGuides();
            guides.addAll(myGuides);

            // track the guides that are no longer part of my guides
            removed = this.myGuides;
            removed.removeAll(myGuides);
            this.myGuides = myGuides;
        }

        // add the other guides in order
        int removedIndex = guides.size();
        // Example: previous my guides A,B, now B, others C,A,D. The list starts as B, C is
        // appended, A goes in at index 1, then D is appended, giving B,A,C,D. Several removed
        // guides all go in at the same index, so they end up in reverse order. Matches use equals.
        for (GuideItem other: otherGuides) {
            if (guides.contains(other)) {
                // already added
                continue;
            } else if (removed.contains(other)) {
                // add right after my guides
                guides.add(removedIndex, other);
                continue;
            } else {
                // add to the end of the list
                guides.add(other);
            }
        }
    }

    private List<GuideItem> getMyGuides() {
        List<GuideItem> myGuides = new ArrayList<>();
        for (Guide guide : GuideSet.get()) {
            GuideItem guideItem = BrowseItemMapper.transformFrom(guide);
            myGuides.add(guideItem);
        }
        return myGuides;
    }
}
