/*
 * Feeds the details screen from the Guide object itself instead of a session or place row, so the
 * same DetailsContext contract can render a fallback page. Fields a guide lacks return null or an
 * empty list.
 */
package com.sydato.android.app.activity.guide.details.guide;

import android.content.Context;

import com.sydato.android.app.activity.guide.details.DetailsContext;
import com.sydato.android.controller.Pin;
import com.sydato.android.guide.Guide;

import java.util.Collections;
import java.util.List;

/**
 * Details of the guide itself, shown when the asked-for session or place is not in the guide.
 */
public class GuideDetailsContext extends DetailsContext {

    public GuideDetailsContext(Context base, Guide guide) {
        super(base, guide);
    }

    @Override
    public long getId() {
        return guide.getId();
    }

    @Override
    public String getType() {
        // A fixed type string, the same for every guide.
        return "guide";
    }

    @Override
    public String getTitle() {
        return guide.getName();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getDescription() {
        // A null description becomes empty, as in ModuleDetailsContext.
        return guide.getDescription() == null ? "" : guide.getDescription();
    }

    @Override
    public String getImage() {
        return guide.getImage();
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public List<Pin> getPins() {
        // Always empty and never null, so callers can iterate without a check.
        return Collections.emptyList();
    }

    @Override
    public boolean isRatingEnabled() {
        return false;
    }
}
