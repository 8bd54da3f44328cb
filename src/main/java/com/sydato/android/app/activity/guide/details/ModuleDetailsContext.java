/*
 * Adapts one Details row to the DetailsContext getters the details screen reads: id, title,
 * description, image and whether rating is on. Subclasses fill in the rest, and the row is fixed
 * at construction.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;

import com.sydato.android.guide.Guide;

/**
 * Details context of one guide item (a session or a place), read from its Details row.
 */
public abstract class ModuleDetailsContext extends DetailsContext {
    public final Details module;

    protected ModuleDetailsContext(Context base, Guide guide, Details module) {
        super(base, guide);
        this.module = module;
    }

    @Override
    public long getId() {
        return module.getId();
    }

    @Override
    public String getTitle() {
        return module.getName();
    }

    @Override
    public String getDescription() {
        // A null description becomes an empty string, so callers need no null check.
        return module.getDescription() == null ? "" : module.getDescription();
    }

    @Override
    public String getImage() {
        return module.getImageString();
    }

    @Override
    public boolean isRatingEnabled() {
        // getAllowRating is a Boolean, so null turns rating off just as false does.
        return Boolean.TRUE.equals(module.getAllowRating());
    }
}
