/*
 * Holds a category title and its links. hasTitle is false for a null or empty title, so callers
 * can skip the header.
 */
package com.sydato.android.app.activity.guide.details;

import android.text.TextUtils;

import java.util.List;

/**
 * A titled group of links on a details screen.
 */
public class LinkCategory {
    private final String title;
    private final List<Link> links;

    public LinkCategory(String title, List<Link> links) {
        this.title = title;
        this.links = links;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public List<Link> getLinks() {
        return links;
    }
}
