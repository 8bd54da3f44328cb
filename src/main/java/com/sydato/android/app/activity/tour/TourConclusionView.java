/*
 * A LinearLayout page shown at the end of a tour, with the tour's concluding message and up to two
 * action buttons, each bound to a menu item looked up by id. The constructor reads the guide id
 * from the host activity's intent extras and uses it to pick the MenuItemsPersistence.
 * refresh(tour) fills the text and shows or hides the buttons. A button tap looks the item up
 * again, logs an analytics event and launches the item's URL through UriLauncher. The Next button
 * forwards to the NavigationPageClickListener installed by the navigation host.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

public class TourConclusionView extends LinearLayout implements NavigationPageView {
    private final ObservableActivity activity;
    private final MenuItemsPersistence menuItemsPersistence;
    private View conclusionActionOne;
    private View conclusionActionTwo;
    private TextView conclusionActionLabelOne;
    private TextView conclusionActionLabelTwo;
    private TextView conclusionTextView;
    /**
     * Stays 0 when the intent has no extras, no guide, or GuideParams throws.
     */
    private long guideId;
    private GuideTour tour;
    private NavigationPageClickListener pageClickListener;

    public TourConclusionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            activity = null;
            menuItemsPersistence = null;
        } else {
            activity = (ObservableActivity) context;
            // Must run before the persistence lookup below, because it sets guideId, which selects
            // the persistence.
            extractExtras();
            menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final ImageView checkmarkIcon = (ImageView) findViewById(R.id.checkmarkIcon);
        // The checkmark is tinted with the navbar text color, not with a configurable tint.
        Drawable drawable = DrawableUtil.tint(getContext(), R.drawable.ic_conclusion_checkmark, R.color.navbar_text_main);
        checkmarkIcon.setImageDrawable(drawable);

        conclusionTextView = (TextView) findViewById(R.id.conclusionText);
        conclusionActionOne = findViewById(R.id.conclusionActionOne);
        conclusionActionLabelOne = (TextView) findViewById(R.id.conclusionActionLabelOne);
        conclusionActionTwo = findViewById(R.id.conclusionActionTwo);
        conclusionActionLabelTwo = (TextView) findViewById(R.id.conclusionActionLabelTwo);
        conclusionActionOne.setOnClickListener(conclusionActionOneClickListener);
        conclusionActionTwo.setOnClickListener(conclusionActionTwoClickListener);

        View nextScreenButton = findViewById(R.id.nextScreenButton);
        nextScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is installed.
                if (pageClickListener != null) {
                    pageClickListener.onNextClicked();
                }
            }
        });
    }

    private OnClickListener conclusionActionOneClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item is looked up again at tap time from the last tour passed to refresh; with
            // no tour or no matching item the tap does nothing.
            GuideMenuItem menuItem = getConclusiongMenuItemOne(tour);
            if (menuItem != null) {
                trackMenuItemLaunch(menuItem);
                navigateToUrl(menuItem.getUrl(), menuItem.getName());
            }
        }
    };

    private OnClickListener conclusionActionTwoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GuideMenuItem menuItem = getConclusiongMenuItemTwo(tour);
            if (menuItem != null) {
                trackMenuItemLaunch(menuItem);
                navigateToUrl(menuItem.getUrl(), menuItem.getName());
            }
        }
    };


    @Override
    public void onPageSelected() {
        //noOp
    }

    @Override
    public void onNextPage() {
        //noOp
    }

    @Override
    public void setNavigationPageClickListener(NavigationPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * A null tour clears the stored tour, so taps do nothing, but the text and buttons keep what
     * was last shown.
     */
    public void refresh(GuideTour tour) {
        this.tour = tour;
        if (tour != null) {
            setConclusionText(tour);
            setConclusionActionOne(tour);
            setConclusionActionTwo(tour);
        }
    }

    private void setConclusionText(GuideTour tour) {
        // A null or empty message becomes an empty string, so the previous text never remains.
        String conclusionText = TextUtils.isEmpty(tour.getConcludingMessage()) ? "" : tour.getConcludingMessage();
        conclusionTextView.setText(conclusionText);
    }

    private void setConclusionActionOne(GuideTour tour) {
        GuideMenuItem guideMenuItem = getConclusiongMenuItemOne(tour);
        // A button with no resolvable menu item is removed from layout with GONE, and its label is
        // cleared.
        conclusionActionOne.setVisibility(guideMenuItem != null ? View.VISIBLE : View.GONE);
        String name = (guideMenuItem != null) ? guideMenuItem.getName() : "";
        conclusionActionLabelOne.setText(name);
    }

    private void setConclusionActionTwo(GuideTour tour) {
        GuideMenuItem guideMenuItem = getConclusiongMenuItemTwo(tour);
        conclusionActionTwo.setVisibility(guideMenuItem != null ? View.VISIBLE : View.GONE);
        String name = (guideMenuItem != null) ? guideMenuItem.getName() : "";
        conclusionActionLabelTwo.setText(name);
    }

    private GuideMenuItem getConclusiongMenuItemOne(GuideTour tour) {
        if (tour == null) {
            return null;
        } else {
            Integer conclusionActionMenuItemId1 = tour.getConclusionActionMenuItemId1();
            // A missing id is looked up as 0L; a present Integer is unboxed and widened to long by
            // the conditional expression.
            return menuItemsPersistence.getItem(conclusionActionMenuItemId1 != null ? conclusionActionMenuItemId1 : 0L);

        }
    }

    private GuideMenuItem getConclusiongMenuItemTwo(GuideTour tour) {
        if (tour == null) {
            return null;
        } else {
            Integer conclusionActionMenuItemId2 = tour.getConclusionActionMenuItemId2();
            return menuItemsPersistence.getItem(conclusionActionMenuItemId2 != null ? conclusionActionMenuItemId2 : 0L);
        }
    }

    /**
     * Extract the extras passed from the previous activity.
     */
    private void extractExtras() {
        // Both the intent and its extras may be absent; either case leaves guideId at 0.
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();

            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void navigateToUrl(String url, String title) {
        // A null or empty URL is ignored without starting anything.
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = UriLauncher.getIntent(url, activity);
                // The receiving screen gets the item name as "title" and the guide id as a decimal
                // string under "guideId".
                intent.putExtra("title", title);
                intent.putExtra("guideId", String.valueOf(guideId));
                activity.startActivity(intent);
            } catch (Exception e) {
                // Any failure while building or starting the intent is reported to Crashlytics and
                // not rethrown, so the tap simply has no effect.
                Crashlytics.logException(e);
            }
        }
    }

    private void trackMenuItemLaunch(GuideMenuItem menuItem) {
        if (menuItem != null) {
            // The event identifies the item, its type from the URL, its purpose and the guide,
            // with a fixed "tour_completion" context.
            TrackerEventBuilder eventBuilder = new TrackerEventBuilder()
                .setEvent("GuideMenuItemLaunch")
                .addProperty("menuitem_id", menuItem.getId())
                .addProperty("menuitem_type", getItemType(menuItem))
                .addProperty("menuitem_purpose", menuItem.getPurpose())
                .addProperty("guide_id", guideId)
                .addProperty("context", "tour_completion");

            AnalyticsTrackerUtil.trackEvent(eventBuilder.build(), GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    /**
     * The type is the name of the last module segment parsed from the item's URL; a parse failure
     * returns an empty string.
     */
    private String getItemType(GuideMenuItem menuItem) {
        String itemType = "";
        if (menuItem != null) {
            try {
                GuideUriParser guideUriParser = new GuideUriParser(menuItem.getUrl(), getContext());
                GuideUri guideUri = guideUriParser.parse();
                GuideUri.Segment lastSegment = guideUri.modules[guideUri.modules.length - 1];
                itemType = lastSegment.getName();
            } catch (GuideUriParser.ParseException e) {
                e.printStackTrace();
            }
        }
        return itemType;
    }
}
