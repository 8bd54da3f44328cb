/*
 * Base of the footer view models. The added flag is fixed per instance and picks between the add
 * and remove variants of text and icon, while subclasses supply the status line, enablement and
 * progress indicators.
 */
package com.sydato.android.app.activity.guide.details.session.action;

/**
 * What the session footer shows: the main text and icon pick the add or the remove form by
 * whether the session is on the user's schedule.
 */
public abstract class ViewModel {
    protected final boolean added;

    protected ViewModel(boolean added) {
        this.added = added;
    }

    /**
     * Example: added true returns getMainRemoveText, false returns getMainAddText.
     */
    public String getMainText() {
        return added ? getMainRemoveText() : getMainAddText();
    }

    /** Zero for no icon. */
    public int getMainIcon() {
        return added ? getMainRemoveIcon() : getMainAddIcon();
    }

    public abstract String getStatusString();

    public abstract int getStatusIcon();

    public abstract boolean isEnabled();

    public abstract boolean shouldShowProgressIndicator();

    public abstract boolean shouldShowStatusProgressIndicator();

    protected abstract String getMainAddText();

    protected abstract String getMainRemoveText();

    protected abstract int getMainAddIcon();

    protected abstract int getMainRemoveIcon();
}
