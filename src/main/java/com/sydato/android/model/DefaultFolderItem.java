/*
 * Holds the display data for one folder row: an id, label text, icon and right-hand indicator
 * image sources, a left indicator resource, a background resource and badge text. Text, images and
 * badge are fixed at construction, while id, left indicator and background can be changed later
 * through setters.
 */
package com.sydato.android.model;

import android.widget.ImageView;

import com.sydato.android.ui.view.ImageSource;

public class DefaultFolderItem<ICON, ID> {

    private ID id;
    private String text;
    private ImageSource<ImageView> iconResource;
    /**
     * Unlike the icon and the right indicator, which are image sources, this is a resource id.
     */
    private int leftIndicatorResource;
    private ImageSource<ImageView> rightIndicator;
    private int backgroundResource;
    private String badgeText;

    public ID getId() {
        return id;
    }


    public void setId(ID id) {
        this.id = id;
    }


    public String getText() {
        return text;
    }


    public int getLeftIndicatorResource() {
        return leftIndicatorResource;
    }


    public void setLeftIndicatorResource(int leftIndicatorResource) {
        this.leftIndicatorResource = leftIndicatorResource;
    }


    public ImageSource<ImageView> getRightIndicator() {
        return rightIndicator;
    }


    public ImageSource<ImageView> getIconResource() {
        return iconResource;
    }


    public int getBackgroundResource() {
        return backgroundResource;
    }


    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }


    public String getBadgeText() {
        return badgeText;
    }


    public DefaultFolderItem(ID id, String text, ImageSource<ImageView> iconResource, int leftIndicatorResource,
                             ImageSource<ImageView> rightIndicator, int backgroundResource, long badgeCount) {
        this.id = id;
        this.text = text;
        this.iconResource = iconResource;
        this.leftIndicatorResource = leftIndicatorResource;
        this.rightIndicator = rightIndicator;
        this.backgroundResource = backgroundResource;

        // Only positive counts show a badge: 12 becomes "12", while 0 or a negative count gives an
        // empty string rather than null.
        if (badgeCount > 0) {
            this.badgeText = Long.toString(badgeCount);
        } else {
            this.badgeText = "";
        }
    }
}
