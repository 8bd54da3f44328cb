/*
 * A Context wrapper that adds the guide and the shown item's display data. Views under it cast
 * getContext() to this type and read their title, subtitle, image, location, pins and rating flag
 * from it, so they need no arguments of their own. Subclasses supply the values for each kind of
 * item.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;

import com.sydato.android.activity.CustomContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.Guide;

import java.util.List;

/**
 * The context the details views are inflated under: it carries the guide and the shown item, so
 * each view reads what it draws from getContext().
 */
public abstract class DetailsContext extends CustomContext {
    public final Guide guide;

    protected DetailsContext(Context base, Guide guide) {
        super(base);
        this.guide = guide;
    }

    public abstract long getId();

    /** "guide", "event" or "poi"; the layout keeps only the children meant for it. */
    public abstract String getType();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getDescription();

    /** File name of the cover image in the guide bundle, empty or null for none. */
    public abstract String getImage();

    public abstract String getLocation();

    public abstract List<Pin> getPins();

    public abstract boolean isRatingEnabled();
}
