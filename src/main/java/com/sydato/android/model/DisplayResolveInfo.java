/*
 * An immutable value built once per chooser entry. Each getter returns its constructor argument
 * unchanged.
 */
package com.sydato.android.model;

import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * One app offered in the share chooser: its resolve info, the label and optional second line to
 * show, and the intent to send when it differs from the chooser's target intent.
 */
public class DisplayResolveInfo {
    /**
     * The package manager's match for this app.
     */
    private final ResolveInfo resolveInfo;
    private final CharSequence displayLabel;
    /**
     * The optional second line; nothing here stops it from being null.
     */
    private final CharSequence extendedInfo;
    /**
     * Kept exactly as given. This class neither copies nor checks it.
     */
    private final Intent originalIntent;

    public DisplayResolveInfo(ResolveInfo resolveInfo, CharSequence displayLabel, CharSequence extendedInfo, Intent originalIntent) {
        this.resolveInfo = resolveInfo;
        this.displayLabel = displayLabel;
        this.extendedInfo = extendedInfo;
        this.originalIntent = originalIntent;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public CharSequence getDisplayLabel() {
        return displayLabel;
    }

    public CharSequence getExtendedInfo() {
        return extendedInfo;
    }

    public Intent getOriginalIntent() {
        return originalIntent;
    }
}
