/*
 * Shows one MenuItemCard as a title and an optional icon, and reacts to taps on its inner card
 * view. Like the home view, it reads the guide id and product identifier from the hosting
 * activity's intent extras, and uses the id to fetch bundle and menu-item persistence. A tap goes
 * from the click listener through the overridable onCardClick to cardClick. For items whose stored
 * purpose is "Folder", cardClick opens the folder drawer; otherwise it launches the card URL
 * through UriLauncher, then records an analytics event. Subclasses reuse the navigation,
 * URL-parameter and tracking helpers and may replace setItem and onCardClick.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.container.DrawerView;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Card will represent a choice on the home screen of the guide.
 *
 */
public class MenuItemCardView  extends LinearLayout {
    /**
     * These protected fields are shared with subclasses; card stays null until setItem is called.
     */
    protected String productIdentifier;
    protected long guideId;
    protected MenuItemCard card;
    private final ObservableActivity activity;
    private final BundlePersistence bundlePersistence;
    private final MenuItemsPersistence menuItemsPersistence;
    private TextView titleView;
    private ImageView iconView;
    private View cardView;

    /**
     * Creates a new instance of {@link MenuItemCardView}.
     *
     * @param context Context
     * @param attrs Attributes
     */
    public MenuItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an ObservableActivity, or this cast throws.
        activity = (ObservableActivity) context;
        // Must run before the two persistence lookups, because they are keyed by guideId.
        extractExtras();
        bundlePersistence = Persistence.BUNDLE_PERSISTENCE.get(guideId);
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
    }

    /**
     * Requires onFinishInflate to have run, since setTitle and setIcon write into views found
     * there.
     */
    public void setItem(MenuItemCard card) {
        this.card = card;
        setTitle(card);
        setIcon(card);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardView = findViewById(R.id.cardView);
        titleView = (TextView) findViewById(R.id.titleView);
        iconView = (ImageView) findViewById(R.id.iconView);
        // Only the inner cardView gets the listener, so taps elsewhere on this layout do nothing.
        cardView.setOnClickListener(cardClickListener);
    }

    /**
     * This is the hook subclasses override; the listener calls it rather than cardClick, so an
     * empty override turns off tap navigation.
     */
    protected void onCardClick() {
        cardClick();
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCardClick();
        }
    };

    /**
     * This method will be called when a user clicks on a card.
     */
    protected void cardClick() {
        if (card != null) {
            long id = card.getId();

            // The folder check uses the stored menu item, not the card's type. An id with no
            // stored item counts as a non-folder and goes to navigateToUrl.
            if (isFolder(id)) {
                navigateToFolder(id);
            } else {
                final String url = card.getUrl();
                navigateToUrl(url, card.getTitle());
            }

            // Runs after either branch, even when navigateToUrl did nothing for an empty URL;
            // trackMenuItemLaunch itself skips ids with no stored item.
            trackMenuItemLaunch(card.getId());
        }
    }

    /**
     * For callers that already hold the id, URL and title, such as TourOverviewCardView's action
     * button.
     */
    protected void navigateToMenuItem(long menuItemId, String url, String title) {
        navigateToUrl(url, title);
        trackMenuItemLaunch(menuItemId);
    }

    protected void navigateToUrl(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = UriLauncher.getIntent(url, activity);

                // If UriLauncher returns no intent, nothing is launched.
                if (intent != null) {
                    intent.putExtra("title", title);
                    // The guide id travels as a String extra, not a long.
                    intent.putExtra("guideId", String.valueOf(guideId));
                    activity.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                // Launch failures are reported to Crashlytics and printed, then swallowed, so a
                // failed tap leaves the screen as it was.
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (RuntimeException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    protected void navigateToFolder(long menuItemId) {
        try {
            // The drawer is looked up by id in the whole activity. A view of another type there
            // throws ClassCastException, which is printed and ignored.
            DrawerView drawerView = (DrawerView) activity.findViewById(R.id.folder);

            if (drawerView != null) {
                MenuView menuView = (MenuView) drawerView.findViewById(R.id.scroll_view);

                if (menuView != null) {
                    menuView.enterFolder(menuItemId);
                }

                // The drawer opens from the left even when no MenuView was found to enter the
                // folder.
                drawerView.openDrawer(Gravity.LEFT);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether this menu item is a folder
     *
     * @param menuItemId the id of the menu item
     * @return true if this menu item is a folder, false otherwise
     */
    protected boolean isFolder(long menuItemId) {
        GuideMenuItem menuItem = menuItemsPersistence.getItem(menuItemId);
        // The comparison ignores case, so "folder" and "FOLDER" also count.
        return menuItem != null && menuItem.getPurpose() != null && menuItem.getPurpose().equalsIgnoreCase("Folder");
    }

    /**
     * Takes a query parameter name & returns the value as a <code>String</code>
     * Example parmeter, id
     * @param name The name of the parameter
     * @return The value for the given parameter
     */
    protected String getMenuItemParameter(GuideMenuItem menuItem, String name) {
        String result = "";
        String urlString = menuItem.getUrl();
        if (!TextUtils.isEmpty(urlString)) {
            Uri uri = Uri.parse(urlString);
            result = uri.getQueryParameter(name);
        }
        return result;
    }


    protected void setTitle(MenuItemCard card) {
        titleView.setText(card.getTitle());
    }

    protected void setIcon(MenuItemCard card) {
        final String resource = card.getIcon();

        // The icon is hidden when the card has no icon name, but the file lookup still runs. If no
        // file comes back, the view keeps whatever drawable it had.
        iconView.setVisibility(!TextUtils.isEmpty(resource) ? View.VISIBLE : View.GONE);
        final File imgFile = bundlePersistence.getImageAsFile(productIdentifier, resource);
        if (imgFile != null) {
            Picasso.with(getContext())
                    .load(imgFile)
                    .placeholder(R.drawable.trans)
                    .into(iconView);
        }
    }

    private void trackMenuItemLaunch(long menuItemId) {
        GuideMenuItem menuItem = menuItemsPersistence.getItem(menuItemId);
        if (menuItem != null) {
            // Sent under GlobalsUtil.GUIDE_OWNER_ID, with the context fixed to "menu_item_cards"
            // so these launches can be told apart from other launch sources.
            AnalyticsTrackerUtil.trackEvent(
                    new TrackerEventBuilder()
                            .setEvent("GuideMenuItemLaunch")
                            .addProperty("menuitem_id", menuItem.getId())
                            .addProperty("menuitem_type", getItemType(menuItem))
                            .addProperty("menuitem_purpose", menuItem.getPurpose())
                            .addProperty("guide_id", guideId)
                            .addProperty("context", "menu_item_cards")
                            .build(),
                    GlobalsUtil.GUIDE_OWNER_ID
            );
        }
    }

    private String getItemType(GuideMenuItem menuItem) {
        String result = "";
        try {
            if (menuItem != null) {
                GuideUri guideUri = new GuideUriParser(menuItem.getUrl(), getContext()).parse();
                // The type is the name of the last module segment of the parsed guide URI; on a
                // parse error the method returns "".
                GuideUri.Segment lastSegment = guideUri.modules[guideUri.modules.length - 1];
                result = lastSegment.getName();
            }
        } catch (GuideUriParser.ParseException parseEx) {
            parseEx.printStackTrace();
        }

        return result;
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    // A null guide gives productIdentifier "" and guideId 0. A RuntimeException
                    // while parsing is printed, and both fields keep their defaults (null and 0).
                    productIdentifier = guide != null ? params.getGuide().getProductIdentifier() : "";
                    guideId = guide != null ? guide.getGuideId() : 0;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
