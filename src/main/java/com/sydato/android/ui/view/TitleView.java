/*
 * Sets the support action bar's icon, navigation mode and title from a TitleViewItem that a
 * TitleViewPresenter picks by drawer state. create builds the presenter from the activity's guide
 * id, the persisted bundle and menu items for that guide, and Picasso, then pairs it with the
 * action bar and drawer. refresh posts the update to the main thread, where refreshImmediate
 * applies it.
 */
package com.sydato.android.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.guide.details.TitleViewPresenter;
import com.sydato.android.model.TitleViewItem;
import com.sydato.android.persistence.Persistence;
import com.squareup.picasso.Picasso;

public class TitleView {

    /**
     * Tied to the main looper, so refresh may be called from any thread yet touches the action bar
     * only on the UI thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static TitleView create(ContainerActivity containerActivity) {
        long guideId = containerActivity.guideId;
        Picasso picasso = Picasso.with(containerActivity);
        TitleViewPresenter presenter = new TitleViewPresenter(containerActivity,
                Persistence.BUNDLE_PERSISTENCE.get(guideId),
                Persistence.MENU_ITEMS_PERSISTENCE.get(guideId),
                picasso,
                guideId);
        ActionBar actionBar = containerActivity.getSupportActionBar();
        // Null when the layout has no such view; refreshImmediate then uses the no-drawer item.
        DrawerLayout drawerLayout = (DrawerLayout) containerActivity.findViewById(R.id.folder);
        return new TitleView(presenter, actionBar, drawerLayout);
    }

    private final TitleViewPresenter presenter;
    private final ActionBar actionBar;
    private final DrawerLayout drawerLayout;

    public void refresh() {
        UI_HANDLER.post(refresh);
    }

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refreshImmediate();
        }
    };

    public TitleView(TitleViewPresenter presenter, ActionBar actionBar, DrawerLayout drawerLayout) {
        this.presenter = presenter;
        this.actionBar = actionBar;
        this.drawerLayout = drawerLayout;
    }

    private void refreshImmediate() {
        TitleViewItem item;
        // Three cases: no drawer, drawer open on the left edge, or drawer closed; each asks the
        // presenter for its own item.
        if (drawerLayout == null) {
            item = presenter.getItemNoDrawer();
        } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            item = presenter.getItemDrawerOpen();
        } else {
            item = presenter.getItemDrawerClosed();
        }
        // A null icon hides the home area; otherwise the item's icon sets itself on the action
        // bar.
        if (item.icon == null) {
            actionBar.setDisplayShowHomeEnabled(false);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            item.icon.set(actionBar);
        }
        actionBar.setNavigationMode(item.actionBarNavMode);
        // In list navigation mode the title is left untouched
        if (item.title == null) {
            // A null title hides the title whatever the navigation mode.
            actionBar.setDisplayShowTitleEnabled(false);
        } else if (item.actionBarNavMode != ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(item.title);
        }
    }
}
