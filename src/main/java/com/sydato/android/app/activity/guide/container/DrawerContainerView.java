/*
 * Drawer variant of the container view. Back presses go to the menu history only while the left
 * drawer is closed, and choosing a selectable item also closes the drawer.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.sydato.android.R;

public class DrawerContainerView extends ContainerView {
    public DrawerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean shouldHandleBackPress() {
        return !drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    protected void handleSelectableItem(long guideId) {
        super.handleSelectableItem(guideId);
        // The drawer closes even when the item was already current and nothing changed.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        drawerLayout = (DrawerLayout) findViewById(R.id.folder);
    }

    private DrawerLayout drawerLayout;
}
