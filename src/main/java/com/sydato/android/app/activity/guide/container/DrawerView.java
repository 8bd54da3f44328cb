/*
 * Drawer layout for ContainerActivity that drives the action bar's hamburger toggle. The
 * constructor creates the toggle-based listener and subscribes to the activity's lifecycle and
 * menu observables. Those observables forward post-create, configuration changes and option taps
 * to the toggle, and open the drawer after a successful tutorial result. Detaching unsubscribes
 * and reattaching subscribes again. Opening or closing the drawer refreshes the title, tells the
 * sponsor view the drawer's state, and adds or removes the diagnostics launcher listener.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.controller.DiagnosticsLauncherHelper;
import com.sydato.android.ui.view.HackyDrawerLayout;
import com.sydato.android.ui.view.TitleView;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.ColorUtil;

public class DrawerView extends HackyDrawerLayout {
    /**
     * Request code compared in onActivityResult; a RESULT_OK reply carrying it opens the left
     * drawer.
     */
    private static final int TUTORIAL = 1;

    private MenuView menuView;
    private SponsorView sponsorView;
    private TitleView titleView;
    private DiagnosticsLauncherHelper diagnosticsLauncherHelper;

    private final InternalListener internalListener;
    /**
     * Set on detach so the next attach registers again. It starts false because the constructor
     * has already registered, which avoids a second registration on the first attach.
     */
    private boolean observersUnregistered;
    private final MenuDelegate menuDelegate = new MenuDelegate() {
        @Override
        public void onCreateOptionsMenu(Menu menu) {
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // ActionBarDrawerToggle consumes the home button tap by toggling the drawer and
            // returns false for every other item.
            return internalListener.onOptionsItemSelected(item);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
        }

        @Override
        public void onContextItemSelected(MenuItem item) {
        }
    };

    private final ActivityDelegate activityListener = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            internalListener.syncState(); // set icon rotation upon creation
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // The toggle must see configuration changes to keep its icon state in step.
            internalListener.onConfigurationChanged(newConfig);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any other request code or result returns false and is not handled here.
            if((requestCode == TUTORIAL) && (resultCode == Activity.RESULT_OK)){
                // If we return from the tutorial, open the sidebar
                openDrawer(Gravity.LEFT);
                return true;
            }

            return false;
        }
    };

    // constructor invoked by android when inflating layout .xml
    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ContainerActivity activity = (ContainerActivity) context;
        internalListener = new InternalListener((AppCompatActivity) activity);
        super.setListener(internalListener);
        // Subscribed in the constructor, before the first attach; onDetachedFromWindow undoes
        // this.
        activity.activityObservable.register(activityListener);
        activity.menuObservable.register(menuDelegate);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        // Make overlay color respect existing alpha value
        int maskColor = getResources().getColor(R.color.app_bgd);
        TypedValue alphaValue = new TypedValue();
        // resolveRefs is true, so a dimen that refers to another resource yields its final value;
        // getFloat needs the dimen stored as a float.
        getResources().getValue(R.dimen.overlay_mask_alpha, alphaValue, true);
        float alpha = alphaValue.getFloat();
        maskColor = ColorUtil.adjustAlpha(maskColor, alpha);
        setScrimColor(maskColor);

        menuView = (MenuView) findViewById(R.id.scroll_view);
        sponsorView = (SponsorView) findViewById(R.id.sponsors);
        // Starts the sponsor view in step with a drawer that may already be open, since the open
        // and close callbacks only report later changes.
        sponsorView.setDrawerOpen(isDrawerOpen(Gravity.LEFT));

        ContainerActivity activity = (ContainerActivity) getContext();
        if (observersUnregistered) {
            activity.activityObservable.register(activityListener);
            activity.menuObservable.register(menuDelegate);
            observersUnregistered = false;
        }
        titleView = TitleView.create(activity);
        titleView.refresh();

        // Shows the home affordance that the toggle draws as the hamburger icon and reacts to.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A new helper is created on each attach, bound to the current action bar. Its listener is
        // added only while the drawer is open.
        diagnosticsLauncherHelper = new DiagnosticsLauncherHelper(activity.getSupportActionBar());
    }

    @Override
    protected void onDetachedFromWindow() {
        ContainerActivity activity = (ContainerActivity) getContext();
        activity.activityObservable.unregister(activityListener);
        activity.menuObservable.unregister(menuDelegate);
        observersUnregistered = true;
        super.onDetachedFromWindow();
    }


    //================================
    // INTERNAL LISTENER
    //================================

    private class InternalListener extends ActionBarDrawerToggle implements HackyDrawerLayout.Listener {

        @Override
        public boolean onBackPressed(HackyDrawerLayout v) {
            // if the drawer is open, and menuView gracefully handles back press, do nothing else.
            // Otherwise, pass back press to default handling.
            return isDrawerOpen(Gravity.LEFT) && menuView.up();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            titleView.refresh();
            sponsorView.setDrawerOpen(true);
            diagnosticsLauncherHelper.addLauncherListener();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            titleView.refresh();
            sponsorView.setDrawerOpen(false);
            diagnosticsLauncherHelper.removeLauncherListener();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
        }

        /**
         * Uses the hamburger drawable for the toggle, with the OPEN_BUTTON and CLOSE strings as
         * the open and close accessibility descriptions. The back button icon is also set to the
         * hamburger in the primary navbar icon color.
         */
        protected InternalListener(AppCompatActivity activity) {
            super(
                    activity,
                    DrawerView.this,
                    R.drawable.ic_hamburger_menu,
                    R.string.OPEN_BUTTON,
                    R.string.CLOSE
            );

            ActionBarUtil.setBackButtonIcon(activity, R.drawable.ic_hamburger_menu, R.color.navbar_icon_primary);
        }
    }
}
