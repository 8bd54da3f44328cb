/*
 * Lets Picasso set an action bar's icon. The constructor registers the target in a static set, and
 * the load-finished and load-failed callbacks remove it before changing the icon. onPrepareLoad
 * shows the placeholder in the meantime.
 */
package com.sydato.android.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Picasso target that shows the loaded image as the action bar icon. Picasso keeps targets only
 * weakly, so pending targets are held here until their load ends.
 */
public class ActionBarIconTarget implements Target {
    /**
     * HashSet uses the default identity equals here, so every new target is its own entry.
     */
    private static final Set<ActionBarIconTarget> PENDING = new HashSet<ActionBarIconTarget>();

    private final ActionBar actionBar;

    public ActionBarIconTarget(ActionBar actionBar) {
        this.actionBar = actionBar;
        // Registered at construction; the target leaves the set only through onBitmapLoaded or
        // onBitmapFailed.
        PENDING.add(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        PENDING.remove(this);
        actionBar.setIcon(new BitmapDrawable(actionBar.getThemedContext().getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        PENDING.remove(this);
        // A null error drawable leaves the current icon as it is.
        if (errorDrawable != null) actionBar.setIcon(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // A null placeholder likewise keeps the current icon while the image loads.
        if (placeHolderDrawable != null) actionBar.setIcon(placeHolderDrawable);
    }
}
