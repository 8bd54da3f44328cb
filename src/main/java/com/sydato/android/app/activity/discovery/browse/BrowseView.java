/*
 * Builds the standard browse screen: category and filter rows from the initial browse response,
 * plus a recommended-guides row driven by device location. Once the InitialRequest completes,
 * location lookup starts. Each reported location, or null when permission is refused, triggers a
 * RecommendGuidesRequest whose result fills the recommendations. The view follows its host
 * activity through an observer registered in the constructor and removed on detach; it stops
 * location when the activity stops and handles the permission answer. Recommendations are cached
 * in recommendedGuides so the row can be rebuilt whenever my guides change.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.location.DiscoveryLocation;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

public class BrowseView extends BrowseBaseView implements DiscoveryLocation.DiscoveryLocationListener {

    /**
     * Holds the last recommendation result, at most ten plus the number of downloaded guides. It
     * is null until the first result, and updateGuides does nothing while it is null.
     */
    private List<GuideItem> recommendedGuides;
    private View divider;

    private DiscoveryLocation discoveryLocation;

    private ObservableActivity activity;

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        // Location updates are stopped whenever the host activity stops.
        @Override
        public void onStop() {
            discoveryLocation.stop();
            super.onStop();
        }

        @Override
        public void onRequestPermissionsResult(
                int requestCode,
                String[] permissions,
                int[] grantResults)
        {
            boolean permissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);
            // If permission is granted, location starts and its callback loads recommendations.
            if (permissionGranted) {
                discoveryLocation.start();
            } else {
                String appName = BrowseView.this.getResources().getString(R.string.app_name);
                new AlertDialog.Builder(BrowseView.this.getContext())
                        .setTitle(BrowseView.this.getResources().getString(R.string.LOCATION_PERMISSION_TITLE))
                        .setMessage(BrowseView.this.getResources().getString(R.string.LOCATION_PERMISSION_MESSAGE, appName))
                        .setPositiveButton(
                                R.string.ALLOW_PERMISSION,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionsUtil.displayPermissionScreen(getContext());
                                    }
                                })
                        .setNegativeButton(
                                R.string.DENY_PERMISSION,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onLocation(null);
                                    }
                                })
                        .show();
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    };

    public BrowseView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The context must be an ObservableActivity, or this cast throws. The observer registered
        // here is unregistered in onDetachedFromWindow.
        activity = (ObservableActivity)context;
        activity.activityObservable.register(activityObserver);

        this.discoveryLocation = new DiscoveryLocation(context);
        discoveryLocation.setLocationListener(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BrowseRequestCompleted eventResult) {
        // Location lookup starts only once the initial browse content has been set.
        if (eventResult.request instanceof InitialRequest) {
            setBrowseContent(eventResult.store);
            discoveryLocation.start();
        } else if (eventResult.matches(firstCategoryGuideRequest)) {
                setFirstCategoryGuides(eventResult.store);
        }
    }

    @Override
    public void onLocation(Location location) {
        getGuidesForYou(location);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            divider = findViewById(R.id.divider);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void setMyGuides() {
        super.setMyGuides();
        updateGuides(isMyGuidesEmpty());
    }

    @Override
    protected void makeThirdRowViewCategoryRequest(final CategoryTitleItemView childView) {
        firstCategoryGuideRequest = getCategoryRequest(childView.getCategoryItem(), 0);
        firstCategoryGuideRequest.queue();
    }

    private void setGuidesForYouList(final BrowseList recommendedGuideList) {
        final int NUM_GUIDES_TO_SHOW = 10;
        // Example: with three downloaded guides, up to thirteen recommendations are kept, so ten
        // remain after updateGuides drops the downloaded ones.
        int numGuides = GuideSet.get().size();

        recommendedGuides = new ArrayList<GuideItem>();

        secondHeader.setTitle(getContext().getString(R.string.RECOMMENDED_GUIDES));
        secondHeader.setIcon(R.drawable.ic_category_events_small);

        for (BrowseItem item : recommendedGuideList) {
            if (item instanceof GuideItem) {
                // Enough are kept for NUM_GUIDES_TO_SHOW to remain once downloaded guides are dropped.
                if (recommendedGuides.size() < NUM_GUIDES_TO_SHOW + numGuides) {
                    recommendedGuides.add((GuideItem) item);
                }
            }
        }

        final boolean isMyGuidesEmpty = isMyGuidesEmpty();
        updateGuides(isMyGuidesEmpty);
    }

    private void getGuidesForYou(Location location) {
        // A null location, as after a refused permission, is sent as latitude and longitude 0.
        double longitude = location == null ? 0 : location.getLongitude();
        double latitude = location == null ? 0 : location.getLatitude();
        int guideType = getContext().getResources().getInteger(R.integer.category_id);
        RecommendGuidesRequest request = new RecommendGuidesRequest(getContext(), guideType, longitude, latitude) {
            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // A null result shows the error message and leaves the recommended row untouched.
                if (getResult() != null) {
                    setGuidesForYouList(getResult());
                } else {
                    showErrorMessage();
                }
            }
        };
        request.queue();
    }

    /**
     * With no guides of my own, every recommendation is shown; otherwise downloaded ones are
     * dropped first. Both paths pass through filterListToDisplay.
     */
    private void updateGuides(boolean myGuidesEmpty) {
        List<GuideItem> guidesForYou = new ArrayList<GuideItem>();
        if (!myGuidesEmpty && recommendedGuides != null) {
            for (GuideItem guide : recommendedGuides) {
                boolean isAlreadyDownloaded = isGuideAlreadyDownloaded(guide.id);
                if (!isAlreadyDownloaded) {
                    guidesForYou.add(guide);
                }
            }
            setSecondaryGuideList(filterListToDisplay(guidesForYou));
        } else if (recommendedGuides != null){
            setSecondaryGuideList(filterListToDisplay(recommendedGuides));
        }
    }

    private void setBrowseContent(final BrowseList browseList) {
        final boolean isMyGuidesEmpty = isMyGuidesEmpty();

        // Unlike the enterprise view, an empty screen only hides the my-guides row and shows no
        // placeholder.
        if (browseList.isEmpty() && isMyGuidesEmpty) {
            toggleMyGuidesVisibility(false);
        } else {
            setMyGuides();

            final List<String> filters = browseList.getFilters();
            final List<CategoryItem> categories = new ArrayList<CategoryItem>();
            final List<GuideItem> guides = new ArrayList<GuideItem>();

            // Loose guides are collected too, but this view builds rows only from categories and
            // filters. Filters are added only when there is at least one category.
            getBrowseItems(browseList, categories, guides);

            final boolean hasCategories = !categories.isEmpty();

            if (hasCategories) {
                addCategories(categories, 0);
                if (browseList.hasFilters()) {
                    addFiltersAsCategories(filters, 0);
                }
                // The categories section is visible only when there is at least one category.
                setCategoriesVisibility(true);
            } else {
                setCategoriesVisibility(false);
            }

            // Show the third row only when no guides are downloaded.
            if (isMyGuidesEmpty && !getCategoryHeaderItems().isEmpty()) {
                setThirdRowView();
            }
        }
    }
}
