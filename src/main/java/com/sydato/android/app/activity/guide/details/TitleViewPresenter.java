/*
 * Builds the action bar content (icon, title and navigation mode) for three cases: drawer open,
 * drawer closed, and no drawer. With the drawer open it shows the guide's theme image from its
 * bundle, loaded through Picasso, and falls back to an icon source that clears the icon. With the
 * drawer closed it shows the current menu item's name and switches to list navigation for schedule
 * modules. The product identifier used for bundle lookups is resolved once, in the constructor.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.TitleViewItem;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.picasso.ActionBarIconTarget;
import com.sydato.android.ui.picasso.PicassoImageSourceFactory;
import com.sydato.android.ui.view.ImageSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class TitleViewPresenter {

    private static final String GUIDE_ICON = "logo.png";
    private static final String GUIDE_THEME = "guide-theme.png";

    private final Context context;
    private final BundlePersistence bundlePersistence;
    private final MenuItemsPersistence menuItemsPersistence;
    private final Picasso picasso;
    private final String productIdentifier;

    /**
     * Fallback icon source that removes the action bar icon rather than showing one.
     */
    private final ImageSource<ActionBar> appIcon = new ImageSource<ActionBar>() {
        @Override
        public void set(ActionBar target) {
            target.setIcon(null);
        }
    };

    public TitleViewItem getItemNoDrawer() {
        // With no drawer, the title view is the same as with the drawer closed.
        return getItemDrawerClosed();
    }

    public TitleViewItem getItemDrawerOpen() {
        ImageSource<ActionBar> icon = getBundleIcon(GUIDE_THEME);
        if (icon == null) {
            icon = appIcon;
        }
        // No title while the drawer is open, only the icon.
        return new TitleViewItem(icon, null, ActionBar.NAVIGATION_MODE_STANDARD);
    }

    public TitleViewItem getItemDrawerClosed() {
        GuideMenuItem currentItem = menuItemsPersistence.getCurrentItem();
        // With no current item, the title is null and the navigation mode stays standard.
        String title = currentItem == null ? null : currentItem.getName();
        int actionBarNavMode = getActionBarNavMode(currentItem);
        return new TitleViewItem(null, title, actionBarNavMode);
    }

    public TitleViewPresenter(Context context, BundlePersistence bundlePersistence, MenuItemsPersistence menuItemsPersistence, Picasso picasso, long guideId) {
        this.context = context;
        this.bundlePersistence = bundlePersistence;
        this.menuItemsPersistence = menuItemsPersistence;
        this.picasso = picasso;
        // The guide id selects the persistence and is also the key for the product identifier.
        this.productIdentifier = Persistence.GUIDE_PERSISTENCE.get(guideId).getProductIdentifier(guideId);
    }

    private ImageSource<ActionBar> getBundleIcon(String image) {
        // A null file makes this return null, which is the signal for getItemDrawerOpen to use
        // appIcon.
        File icon = bundlePersistence.getImageAsFile(productIdentifier, image);
        // The loaded image goes into an ActionBarIconTarget wrapping the given action bar.
        return icon != null ?
                new PicassoImageSourceFactory<>(
                        picasso,
                        PicassoImageSourceFactory.FILE_LOADER,
                        new PicassoImageSourceFactory.Into<ActionBar>() {
                            @Override
                            public void into(RequestCreator creator, ActionBar actionBar) {
                                creator.into(new ActionBarIconTarget(actionBar));
                            }
                        }, null
                ).build(icon) : null;
    }

    private int getActionBarNavMode(GuideMenuItem menuItem) {
        int navMode = ActionBar.NAVIGATION_MODE_STANDARD;
        if (menuItem != null) {
            // Only these three purposes are candidates; the URL check below can still reject them.
            boolean isScheduleModule = menuItem != null &&
                    ("Schedule".equals(menuItem.getPurpose()) ||
                            "Schedule Track".equals(menuItem.getPurpose()) ||
                            "My Schedule".equals(menuItem.getPurpose()));
            boolean enableMyScheduleToggle = true;
            if (isScheduleModule) {
                try {
                    GuideUri uri = new GuideUriParser(menuItem.getUrl(), context).parse();
                    // The last module in the parsed URL must be named schedule. For example, a My
                    // Schedule item whose URL ends in another module gets standard mode.
                    isScheduleModule = "schedule".equals(uri.modules[uri.modules.length - 1].getName());
                    if (uri.parameters.hasKey("enableMyScheduleToggle")) {
                        // Only the exact string false turns the toggle off. A missing key or any
                        // other value leaves it on.
                        enableMyScheduleToggle = !"false".equals(uri.parameters.get("enableMyScheduleToggle"));
                    }
                } catch (GuideUriParser.ParseException | NullPointerException e) {
                    isScheduleModule = false;
                }
            }
            if (isScheduleModule && enableMyScheduleToggle) {
                // List navigation needs both a confirmed schedule module and an enabled toggle.
                navMode = ActionBar.NAVIGATION_MODE_LIST;
            }
        }
        return navMode;
    }
}
