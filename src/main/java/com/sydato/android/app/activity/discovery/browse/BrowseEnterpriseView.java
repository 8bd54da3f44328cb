/*
 * Builds the enterprise browse screen from the initial browse response: a header row, up to ten
 * guides under it, and the remaining categories or filters as further rows. Results arrive as
 * BrowseRequestCompleted events on the main thread. The initial request's list is cached in
 * categoryList, so a later GuideSet change can rebuild the screen from it. Two request fields let
 * each category guide completion be routed by matching: the header request fills the guide row,
 * and the third-row request goes to setFirstCategoryGuides. When neither the browse list nor my
 * guides has anything, a placeholder message is shown on the parent container.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BrowseEnterpriseView extends BrowseBaseView {

    /**
     * Store from the last InitialRequest; it stays null until that arrives, so guide-set updates
     * before then rebuild nothing here.
     */
    private BrowseList categoryList;
    /**
     * Request queued for the third-row category; onEventMainThread tells its completion apart from
     * firstCategoryGuideRequest by matches().
     */
    private BrowseRequest secondCategoryGuideRequest;

    public BrowseEnterpriseView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BrowseRequestCompleted eventResult) {
        if (eventResult.request instanceof InitialRequest) {
            categoryList = eventResult.store;
            setBrowseContent(eventResult.store);
        } else if (eventResult.matches(firstCategoryGuideRequest)) {
            setCategoryGuides(eventResult.store);
        } else if (eventResult.matches(secondCategoryGuideRequest)) {
            setFirstCategoryGuides(eventResult.store);
        }
    }

    @Override
    public void onEventMainThread(GuideSetUpdated eventResult) {
        // If the set is updated after browseList has loaded, this will
        // re-evaluate what should be shown
        if (categoryList != null) {
            setBrowseContent(categoryList);
        }
        super.onEventMainThread(eventResult);
    }

    @Override
    protected void setSecondHeader(final CategoryItem viewModel) {
        super.setSecondHeader(viewModel);
        // The enterprise header never shows an icon, whatever the base class set.
        secondHeader.toggleShowIcon(false);
    }

    @Override
    protected void makeThirdRowViewCategoryRequest(final CategoryTitleItemView childView) {
        secondCategoryGuideRequest = getCategoryRequest(childView.getCategoryItem(), 0);
        secondCategoryGuideRequest.queue();
    }

    @Override
    protected void togglePlaceholderMessage() {
        super.togglePlaceholderMessage();
        // This adds to the base check: the placeholder appears only when the user has no guides
        // and the cached initial list is empty too.
        if (isMyGuidesEmpty()) {
            if (categoryList.isEmpty()) {
                showPlaceholderMessage();
            }
        }
    }

    private void setCategoryGuides(final BrowseList browseList) {

        // Enterprise only Display 10 guides in this row.
        List<GuideItem> guides = new ArrayList<GuideItem>();

        // Scans the whole list but stops adding at ten; downloaded guides and non-guide items are
        // skipped, and the result is narrowed again by filterListToDisplay.
        for (BrowseItem item : browseList) {
            boolean isAlreadyDownloaded = isGuideAlreadyDownloaded(item.id);
            if (!isAlreadyDownloaded && "guide".equals(item.type) && item instanceof GuideItem) {
                if (guides.size() < 10) {
                    guides.add((GuideItem) item);
                }
            }
        }

        setSecondaryGuideList(filterListToDisplay(guides));
    }

    /**
     * Takes guides already split out of the browse list, so no type check is needed, and hands
     * them on without filterListToDisplay. Example: with twelve guides of which two are
     * downloaded, the other ten are kept and the loop ends once ten are held.
     */
    private void setCategoryGuides(final List<GuideItem> browseList) {
        List<GuideItem> guides = new ArrayList<GuideItem>();

        for (GuideItem guideItem : browseList) {
            boolean isAlreadyDownloaded = isGuideAlreadyDownloaded(guideItem.id);

            if (!isAlreadyDownloaded && guides.size() < 10) {
                guides.add(guideItem);
            }

            if (guides.size() == 10) {
                break;
            }
        }

        setSecondaryGuideList(guides);
    }

    private void setBrowseContent(final BrowseList browseList) {
        final boolean isMyGuidesEmpty = isMyGuidesEmpty();
        // Nothing to show at all: the placeholder appears, the my-guides row is hidden, and no
        // rows are built.
        if (browseList.isEmpty() && isMyGuidesEmpty) {
            showPlaceholderMessage();
            toggleMyGuidesVisibility(false);
        } else {
            setMyGuides();

            final List<String> filters = browseList.getFilters();
            final List<CategoryItem> categories = new ArrayList<CategoryItem>();
            final List<GuideItem> guides = new ArrayList<GuideItem>();

            getBrowseItems(browseList, categories, guides);

            final boolean hasCategories = !categories.isEmpty();
            final boolean hasGuides = !guides.isEmpty();

            // Three layouts, chosen in order: loose guides win, then categories, then filters. For
            // example, a list with three guides and two categories gets the public-guides header
            // with those three guides, then both categories as rows, and no category request is
            // queued.
            if (hasGuides) {
                final String publicGuides = getContext().getString(R.string.PUBLIC_GUIDES);
                final CategoryItem categoryInSecondHeader = getCategoryItemFromFilter(publicGuides, "");

                setSecondHeader(categoryInSecondHeader);
                setCategoryGuides(guides);

                if (hasCategories) {
                    addCategories(categories, 0);
                }

                if (browseList.hasFilters()) {
                    addFiltersAsCategories(filters, 0);
                }

            } else if (hasCategories) {
                // With no loose guides, the first category becomes the header and its guides are
                // fetched. The rest of the categories are added from index 1, in the same way as
                // the filters below.
                setSecondHeader(categories.get(0));
                firstCategoryGuideRequest = getCategoryRequest(categories.get(0), 0);
                firstCategoryGuideRequest.queue();

                addCategories(categories, 1);
                if (browseList.hasFilters()) {
                    addFiltersAsCategories(filters, 0);
                }

            } else if (browseList.hasFilters()) {
                // We have filters; treat them as categories
                final String firstTag = filters.get(0);
                final CategoryItem filterCategory = getCategoryItemFromFilter(firstTag, firstTag);
                setSecondHeader(filterCategory);

                firstCategoryGuideRequest = getCategoryRequest(filterCategory, 0);
                firstCategoryGuideRequest.queue();

                // Add the rest of the filters
                addFiltersAsCategories(filters, 1);
            }

            // Show the third row only when no guides are downloaded.
            if (isMyGuidesEmpty && !getCategoryHeaderItems().isEmpty()) {
                setThirdRowView();
            }
        }
    }

    private void showPlaceholderMessage() {
        final ViewParent parent = getParent();
        if (parent != null) {
            try {
                // A parent that is not a BrowseContainerView throws here. The exception is only
                // printed, so no message appears.
                final BrowseContainerView browseContainerView = (BrowseContainerView) parent;
                browseContainerView.showMessage(getContext().getString(R.string.PLACEHOLDER_TEXT_PRIVATE_GUIDES));

                if (Build.isEnterprise(getContext())) {
                    // Only enterprise builds get the use-code popup, and Util.doOnce decides by
                    // the DISPLAY_USE_CODE_POPUP key whether it is shown this time.
                    if (Util.doOnce("DISPLAY_USE_CODE_POPUP", getContext())) {
                        browseContainerView.showUseCodeMessagePopup();
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
