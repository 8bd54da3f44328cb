/*
 * Lays out a guide's menu and its content area and keeps them in step. On attach it loads the menu
 * persistence for the activity's guide and wires the menu view to report clicks here. It then
 * shows the current item's fragment unless one already fills the content container, and joins the
 * default EventBus. A selectable click makes that item current and schedules a fragment
 * replacement, while other items are launched through their URL. Back presses step through the
 * menu history, and fragment commits are logged in a small static buffer sent to Crashlytics if a
 * commit throws.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.app.activity.guide.container.menu.MenuItemsView;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.app.fragment.PlaceholderFragment;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.TitleView;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.IntentUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContainerView extends LinearLayout implements MenuItemsView.ItemListener {
    public void onEventMainThread(ContainerActivity.GoHome event) {
        // A home id of 0 means there is no home item, so the event is ignored. If home is already
        // current nothing happens; otherwise it is handled exactly like a menu click.
        long startGuideId = menuItemsPersistence.getHomeId();
        if (startGuideId == 0) {
            return;
        }

        GuideMenuItem currentMenuItem = menuItemsPersistence.getCurrentItem();
        if ((currentMenuItem == null) || (currentMenuItem.getId() != startGuideId)) {
            onItemClicked(startGuideId);
        }
    }

    @Override
    public void onItemClicked(long guideId) {
        GuideMenuItem clickedItem = menuItemsPersistence.getItem(guideId);

        // Selectable items replace the content area; all others are launched through their URL.
        if (menuItemsPersistence.isSelectable(getContext(), clickedItem)) {
            handleSelectableItem(guideId);
        } else {
            handleNonSelectableItem(guideId);
        }
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any other context type throws ClassCastException here, and the back-press observer is
        // registered before the view is attached.
        activity = (ContainerActivity) context;
        activity.activityObservable.register(activityObserver);
    }

    protected void handleSelectableItem(long guideId) {
        GuideMenuItem currentMenuItem = menuItemsPersistence.getCurrentItem();
        // Clicking the already current item does nothing. The current item is stored first because
        // trackEvent, reached through setFragment, reads it back for the analytics event.
        if (currentMenuItem == null || currentMenuItem.getId() != guideId) {
            menuItemsPersistence.setCurrentItem(guideId);
            menuView.refreshItems();
            setFragment(guideId);
        }
    }

    protected boolean shouldHandleBackPress() {
        return true;
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DEBUG.log(this, "ATTACHED TO WINDOW");


        // The guide id and its menu persistence must be set before the EventBus registration below
        // lets GoHome events reach this view.
        guideId = activity.guideId;
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);

        titleView = TitleView.create(activity);

        menuView = (MenuView) findViewById(R.id.scroll_view);
        menuView.setItemListener(this);

        // A fragment already in the content container, such as one restored by the fragment
        // manager, is kept rather than replaced.
        if (!fragmentSet()) {
            showCurrentFragment();
        }

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DEBUG.log(this, "DETACHED FROM WINDOW");
        super.onDetachedFromWindow();

        // This cancels the pending commit so no fragment transaction runs for a view that has left
        // the window.
        if (transactionRunnable != null) {
            transactionRunnable.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    //================================
    // PRIVATE
    //================================

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onBackPressed() {
            // previousItem returns true only when it moved to an earlier item. In that case the
            // folder, content and title are refreshed and the press is consumed; otherwise the
            // default observer handling decides.
            if (shouldHandleBackPress() && menuItemsPersistence.previousItem()) {
                menuView.refreshFolder();
                showCurrentFragment();
                titleView.refresh();
                return true;
            }

            return super.onBackPressed();
        }
    };

    private final ContainerActivity activity;
    private TitleView titleView;
    private MenuView menuView;
    private CommitTransaction transactionRunnable;
    private MenuItemsPersistence menuItemsPersistence;

    private long guideId;

    private static final int CONTENT_RESOURCE = R.id.content;

    private boolean fragmentSet() {
        return activity.getSupportFragmentManager().findFragmentById(CONTENT_RESOURCE) != null;
    }

    private void handleNonSelectableItem(long guideId) {
        GuideMenuItem menuItem = menuItemsPersistence.getItem(guideId);
        if (menuItem == null) return;

        String url = menuItem.getUrl();

        // The YouTube path returns only if the launch succeeded, so a failed launch falls through.
        // The Google+ path returns after any attempt.
        if (IntentUtils.shouldLaunchWithYoutubeApp(getContext(), menuItem) && IntentUtils.launchWithYoutubeApp(getContext(), menuItem)) {
            return;
        }

        if (IntentUtils.shouldLaunchWithGooglePlusApp(menuItem)) {
            IntentUtils.launchWithGooglePlusApp(getContext(), menuItem);
            return;
        }

        launchDefaultBehavior(url);

    }

    /**
     * Any exception from UriLauncher becomes a long toast with the not-supported message instead
     * of a crash.
     */
    private void launchDefaultBehavior(final String url) {
        try {
            UriLauncher.launch(url, getContext());
        } catch (Exception e) {
            Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    private void showCurrentFragment() {
        GuideMenuItem currentItem = menuItemsPersistence.getCurrentItem();
        // With no current item, id 0 is passed. The commit looks it up like any other id and falls
        // back to the placeholder fragment when no item matches.
        setFragment(currentItem == null ? 0 : currentItem.getId());
    }

    private void setFragment(final long id) {
        DEBUG.log(this, "SET FRAGMENT: " + id);

        transactionRunnable = new CommitTransaction(id);
        postDelayed(transactionRunnable, 250);

        // Posted at 251 ms, one millisecond after the commit at 250 ms, so the title refresh runs
        // after the commit runnable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.refresh();
            }
        }, 251);

        trackEvent(id);
    }

    private void trackEvent(long id) {
        GuideMenuItem item = menuItemsPersistence.getCurrentItem();
        String type = "";
        String purpose = "";

        // Type and purpose stay empty with no current item. The type is the name of the last
        // module segment of the item's parsed URL, and a parse failure leaves it empty.
        if (item != null) {
            purpose = item.getPurpose();
            try {
                GuideUri parsed = new GuideUriParser(item.getUrl(), getContext()).parse();
                GuideUri.Segment lastModule = parsed.modules[parsed.modules.length - 1];
                type = lastModule.getName();
            } catch (GuideUriParser.ParseException e) {
                e.printStackTrace();
            }
        }

        // menuitem_id is the requested id, while type and purpose come from the current item,
        // which every caller has already set to that same id or left null.
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuideMenuItemLaunch")
                .addProperty("menuitem_id", id)
                .addProperty("menuitem_type", type)
                .addProperty("menuitem_purpose", purpose)
                .addProperty("guide_id", guideId)
                .addProperty("context", "drawer")
                .build(), GlobalsUtil.GUIDE_OWNER_ID);
    }

    //================================
    // RUNNABLE
    //================================

    private class CommitTransaction implements Runnable {

        private final long id;
        private boolean cancelled = false;

        private CommitTransaction(long id) {
            this.id = id;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            DEBUG.log(ContainerView.this, "COMMIT FRAGMENT: " + id + ", CANCELLED: " + cancelled);

            if (cancelled) {
                return;
            }

            Fragment frag = null;
            GuideMenuItem menuItem = menuItemsPersistence.getItem(id);

            // A missing item, a URL the resolver cannot handle, or a null result from the resolver
            // all end with the guide's placeholder fragment, so replace always gets a fragment.
            if (menuItem == null) {
                frag = PlaceholderFragment.create((int) guideId);
            } else if (FragmentResolver.canResolve(menuItem.getUrl(), getContext())) {
                frag = FragmentResolver.resolve(menuItem.getUrl(), getContext(), (int) guideId, menuItem.getName());
            }

            if (frag == null) {
                frag = PlaceholderFragment.create((int) guideId);
            }

            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out_fast);

            transaction = transaction.replace(CONTENT_RESOURCE, frag);

            // commit throws IllegalStateException once the activity's state has been saved; the
            // recent debug log goes to Crashlytics with the exception instead of crashing.
            try {
                transaction.commit();
            } catch(IllegalStateException e) {
                Crashlytics.setString("TRANSACTION DEBUG", DEBUG.toString());
                Crashlytics.logException(e);
            }

        }
    }

    //================================
    // DEBUG
    //================================

    private static class TransactionDebug {
        /**
         * Every ContainerView shares this buffer through the static DEBUG field, and each entry
         * carries the instance's toString to tell views apart. After 21 logs the first one has
         * been removed, leaving the latest 20.
         */
        private final List<String> cache = new ArrayList<>();
        private static final int LOG_LIMIT = 20;

        void log(ContainerView instance, String message) {
            cache.add(instance + ": " + message);

            while (cache.size() > LOG_LIMIT) {
                cache.remove(0);
            }
        }

        @Override
        public String toString() {
            return cache.toString();
        }
    }

    private static final TransactionDebug DEBUG = new TransactionDebug();

}
