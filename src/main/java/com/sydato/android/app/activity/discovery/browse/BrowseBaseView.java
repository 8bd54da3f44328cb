/*
 * Builds a browse section with three rows: a pager of the user's saved guides, a second pager
 * filled from a supplied guide list, and a column of category headers that can hold a third pager
 * of guides from the first category. Attaching registers the view with the default EventBus and
 * queues an initial request. Events about guide saving, deletion and failed requests then rebuild
 * the rows on the main thread. Whether saved guides exist is read from the shared GuideSet each
 * time, and it decides whether the first row or the third row is shown. Loading, content and error
 * states are handed to the parent, which must be a BrowseContainerView, and subclasses supply the
 * request for the third row.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.discoverycontainer.EmptyAnimatorListener;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.CategoryRequest;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base view with default functionality for Browse sections
 */
abstract public class BrowseBaseView extends LinearLayout {

    // The maximum number of guides to show
    protected static final int NUM_GUIDES_DISPLAY = 10;
    private ViewPager firstRow;
    private ViewPager secondRow;
    private ViewPager thirdRow;
    private View divider;
    private View divider2;
    private View firstHeader;
    private ViewGroup headersContainer;
    protected CategoryTitleItemView secondHeader;
    private final GuidePagerAdapter firstRowAdapter;
    private final GuidePagerAdapter secondRowAdapter;
    /**
     * Created together with thirdRow by createThirdRowView, so both stay null until
     * toggleMyGuidesVisibility first runs.
     */
    private GuidePagerAdapter thirdRowAdapter;

    /**
     * Headers are keyed by category name; the LinkedHashMap keeps insertion order, so
     * setThirdRowView always picks the first category added.
     */
    private Map<String, CategoryTitleItemView> categoryHeaders;
    /**
     * Set by subclasses; a failure event matching this request is handled the same way as a failed
     * initial request.
     */
    protected BrowseRequest firstCategoryGuideRequest;
    /**
     * Horizontal padding in pixels, read in onFinishInflate and also used as the page margin, so
     * createThirdRowView must run after inflation.
     */
    private int padding;
    private InitialRequest initialRequest;

    public BrowseBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor only the final adapters are assigned, to null; every other field
        // stays null and each lifecycle method below returns early.
        if (isInEditMode()) {
            firstRowAdapter = null;
            secondRowAdapter = null;
        } else {
            categoryHeaders = new LinkedHashMap<>();
            firstRowAdapter = new GuidePagerAdapter(getContext(), true);
            secondRowAdapter = new GuidePagerAdapter(getContext(),false);
            initialRequest = new InitialRequest(context);
        }
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        padding = getResources().getDimensionPixelSize(R.dimen.base_h_padding);
        firstHeader = findViewById(R.id.first_header);
        secondHeader = (CategoryTitleItemView) findViewById(R.id.second_header);
        headersContainer = (ViewGroup) findViewById(R.id.headers_container);
        firstRow = (ViewPager) findViewById(R.id.first_content_row);
        // With clipping off, the side padding lets neighbouring pages show at the edges, separated
        // by the same padding as the page margin.
        firstRow.setClipToPadding(false);
        firstRow.setPadding(padding, 0, padding, 0);
        firstRow.setPageMargin(padding);
        firstRow.setAdapter(firstRowAdapter);
        secondRow = (ViewPager) findViewById(R.id.second_content_row);
        secondRow.setClipToPadding(false);
        secondRow.setPadding(padding, 0, padding, 0);
        secondRow.setPageMargin(padding);
        secondRow.setAdapter(secondRowAdapter);
        divider = findViewById(R.id.divider);
        divider2 = findViewById(R.id.divider2);
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        // Registration enables the onEventMainThread handlers below, which EventBus calls on the
        // main thread; onDetachedFromWindow undoes it, so each attach is paired with a detach.
        EventBus.getDefault().register(this);

        // Saved guides can be shown at once; otherwise the parent shows its loading state until
        // the initial request succeeds or fails.
        if (!isMyGuidesEmpty()) {
            setMyGuides();
        }

        else {
            showLoading();
        }

        initialRequest.queue();
    }

    @Override
    protected void onDetachedFromWindow () {
        EventBus.getDefault().unregister(this);

        super.onDetachedFromWindow();
    }

    public void onEventMainThread(BrowseRequestFailed event) {

        // A failure of either the initial request or the first category's request ends loading:
        // with no saved guides the delayed error message appears, otherwise the saved guides are
        // shown.
        if (event.request instanceof InitialRequest || event.matches(firstCategoryGuideRequest)) {
            boolean myGuidesEmpty = GuideSet.get().size() < 1;

            if (myGuidesEmpty) {
                showErrorMessage();
            }

            else {
                setMyGuides();
            }
        }
    }

    public void onEventMainThread(GuideSetUpdated event) {
        // A removal animates the deleted page out of the first row before the adapters refresh;
        // any other update just refreshes them.
        if (event instanceof GuideSetUpdated.Removed) {
            String productIdentifier = ((GuideSetUpdated.Removed) event).productIdentifier;
            animateDeleteGuide(productIdentifier);
        } else {
            refresh();
        }

    }

    public void onEventMainThread(GuideSaveStarted event) {
        // Scrolls the saved-guides row back to its first page before the rows are rebuilt.
        setDownloadStarted();
        setMyGuides();
    }

    public void onEventMainThread(GuideSaveFailed event) {
        setMyGuides();
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        setMyGuides();
    }

    public void onEventMainThread(GuideDeleted event) {
        setMyGuides();
    }

    /**
     * Shared end point of the event handlers: adapters are notified only when saved guides exist,
     * then row visibility, the parent's content state and placeholder padding are updated, and
     * togglePlaceholderMessage reapplies visibility from a fresh read of GuideSet.
     */
    protected void setMyGuides() {
        boolean myGuidesEmpty = isMyGuidesEmpty();

        if(!myGuidesEmpty) {
            notifyDataSetChanged();
        }

        toggleMyGuidesVisibility(!myGuidesEmpty);
        showContent();
        togglePlaceholderMessage();
    }

    protected void setCategoryHeader (final CategoryItem viewModel, boolean showIcons) {

        // A repeated name only updates the existing header's title and icon; it adds no view and
        // keeps that header's original click target and icon visibility.
        if(categoryHeaders.containsKey(viewModel.name)) {
            CategoryTitleItemView itemView = categoryHeaders.get(viewModel.name);
            if (itemView != null) {
                itemView.setTitle(viewModel.name);
                int icon = setIcon(itemView, viewModel);
                if (icon != 0) {
                    itemView.setIcon(icon);
                }
            }
        }

        else {
            categoryHeaders.put(viewModel.name, addCategoryHeaderView(viewModel, showIcons));
        }


    }

    protected void setSecondHeader (final CategoryItem viewModel) {
        secondHeader.setTitle(viewModel.name);
        secondHeader.setIcon(R.drawable.ic_category_events_small);
        secondHeader.toggleContinueIndicatorWithText(true);
        // The listener captures this viewModel, so a click opens the category passed in the latest
        // call.
        secondHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                presentCategoryView(viewModel);
            }
        });
    }

    protected void setMyGuidesVisibility(boolean visibility) {
        firstHeader.setVisibility(visibility ? VISIBLE : GONE);
        firstRow.setVisibility(!visibility ? GONE : VISIBLE);
    }

    protected void setSecondRowVisibility(boolean visibility) {
        secondHeader.setVisibility(visibility ? VISIBLE : GONE);
        secondRow.setVisibility(visibility ? VISIBLE : GONE);
        // The divider shows only when the saved-guides row and the second row are both visible.
        divider.setVisibility(isMyGuidesEmpty() || !visibility ? GONE : VISIBLE);
    }

    protected void setCategoriesVisibility(boolean visibility) {
        divider2.setVisibility(visibility ? VISIBLE : GONE);
        headersContainer.setVisibility(!visibility ? GONE : VISIBLE);
    }

    protected void setSecondaryGuideList(List<GuideItem> guideList) {
        secondRowAdapter.setGuides(guideList);
        // An empty list hides the second header, row and divider.
        setSecondRowVisibility(!guideList.isEmpty());
    }

    protected void showContent() {
        // Each parent call casts getParent(): with no parent nothing happens, and with a parent of
        // another type the ClassCastException is printed and swallowed.
        ViewParent parent = getParent();
        if (parent != null) {
            try {
                ((BrowseContainerView) parent).showContent();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void showLoading () {
        ViewParent parent = getParent();

        if (parent != null) {

            try {
                ((BrowseContainerView)parent).showLoading();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void showErrorMessage () {

        // The message is posted 500 ms later and the parent is read when it runs, so a view that
        // has no parent by then shows nothing.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent != null) {
                    try {
                        ((BrowseContainerView)parent).showMessage(getContext().getString(R.string.GUIDE_DOWNLOAD_NETWORK_ERROR));
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        postDelayed(runnable, 500);
    }

    protected Map<String, CategoryTitleItemView> getCategoryHeaderItems() {
        return categoryHeaders;
    }

    /**
     * Subclasses issue the request for the category of the given header; setThirdRowView calls
     * this with the first header.
     */
    protected abstract void makeThirdRowViewCategoryRequest(CategoryTitleItemView categoryTitleItemView);

    protected void notifyDataSetChanged() {
        firstRowAdapter.notifyDataSetChanged();
        secondRowAdapter.notifyDataSetChanged();
    }

    protected List<GuideItem> filterListToDisplay(List<GuideItem> guideList) {
        // Lists of up to 10 items are returned as is; longer ones give a subList view of the first
        // 10, e.g. 15 items yield indices 0 to 9, still backed by the argument.
        return guideList.isEmpty() || guideList.size() <= NUM_GUIDES_DISPLAY ? guideList : guideList.subList(0, NUM_GUIDES_DISPLAY) ;
    }

    protected boolean isMyGuidesEmpty() {
        return GuideSet.get().size() < 1;
    }

    protected boolean isGuideAlreadyDownloaded(int id) {
        return GuideSet.get().contains(id);
    }

    /**
     * The saved-guides row and the third row exclude each other: showing the first row hides the
     * third, and hiding it shows the third row filled from the first category header.
     */
    protected void toggleMyGuidesVisibility(boolean visibility) {

        setMyGuidesVisibility(visibility);

        // The view needs to be re-added to the linear layout before changing its visibility
        toggleThirdRowView(!visibility);

        refreshPlaceholderPadding();
    }

    protected void togglePlaceholderMessage() {
        toggleMyGuidesVisibility(!isMyGuidesEmpty());
    }


    /**
     * Needs thirdRow and thirdRowAdapter, which exist only after toggleMyGuidesVisibility has
     * called createThirdRowView.
     */
    protected void setFirstCategoryGuides(BrowseList browseList) {
        List<GuideItem> guideItems = new ArrayList<>();

        for (BrowseItem browseItem: browseList) {
            // Guides already saved are skipped, and only items typed "guide" that are GuideItem
            // instances are kept, up to 10; e.g. 12 unsaved guides give 10.
            if(!isGuideAlreadyDownloaded(browseItem.id)) {
                if ("guide".equals(browseItem.type) && browseItem instanceof GuideItem && guideItems.size() < NUM_GUIDES_DISPLAY) {
                    guideItems.add((GuideItem) browseItem);
                }
            }
        }

        // An empty result leaves the third row's previous adapter and guides untouched.
        if (!guideItems.isEmpty() ) {
            thirdRowAdapter.setGuides(guideItems);
            thirdRow.setAdapter(thirdRowAdapter);
        }

        // Row heights may have changed, so the parent recomputes its placeholder padding.
        refreshPlaceholderPadding();
    }

    protected void refreshPlaceholderPadding() {
        ViewParent parent = getParent();
        if (parent != null) {
            try {
                ((BrowseContainerView) parent).addPlaceholderPadding();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected BrowseRequest getCategoryRequest(CategoryItem categoryItem, int tabId) {
        // Only CategoryRequest results get a limit, set as the string "20"; other request types
        // are returned unchanged.
        BrowseRequest request = categoryItem.getRequest(tabId, getContext());
        if (request instanceof CategoryRequest) {
            ((CategoryRequest) request).setLimit("20");
        }
        return request;
    }

    /**
     * Headers are added from index startAt onward; a startAt at or beyond the size adds nothing.
     */
    protected void addCategories(List<CategoryItem> categories, int startAt) {
        for (int i = startAt; i < categories.size(); i++) {
            CategoryItem category = categories.get(i);
            setCategoryHeader(category, true);
        }
    }

    protected void getBrowseItems(BrowseList browseList, List<CategoryItem> categories, List<GuideItem> guides) {
        // Items must match both the Java type and the type string to be kept; anything else is
        // dropped, and the given lists are appended to, not cleared.
        for(BrowseItem item : browseList) {
            if(item instanceof CategoryItem && "category".equals(item.type)) {
                categories.add((CategoryItem)item);
            } else if(item instanceof GuideItem && "guide".equals(item.type)) {
                guides.add((GuideItem)item);
            }
        }
    }

    protected CategoryItem getCategoryItemFromFilter(String key, String value) {
        int categoryType = getContext().getResources().getInteger(R.integer.category_id);
        // A resource value of -1 is replaced by 1 before the filter is mapped to a category item.
        if (categoryType == -1) {
            categoryType = 1;
        }

        return BrowseItemMapper.transformFrom(key, value, categoryType);
    }

    protected void addFiltersAsCategories(List<String> filterList, int startAt) {
        // Each filter string serves as both key and value, and these headers are created without
        // icons.
        for (int i = startAt; i < filterList.size(); i++) {
            String category = filterList.get(i);
            CategoryItem categoryItem = getCategoryItemFromFilter(category, category);
            setCategoryHeader(categoryItem, false);
        }
    }

    protected void setThirdRowView() {
        // Only the first header in insertion order feeds the third row.
        Iterator<Map.Entry<String, CategoryTitleItemView>> headerItems = getCategoryHeaderItems().entrySet().iterator();
        if (headerItems.hasNext()) {
            Map.Entry<String, CategoryTitleItemView> headerItem = headerItems.next();
            CategoryTitleItemView itemView = headerItem.getValue();
            makeThirdRowViewCategoryRequest(itemView);
            // The tag set in createThirdRowView shows whether the pager is already in the
            // container; if it is not, the pager is inserted at child index 1.
            View thirdRow = headersContainer.findViewWithTag("THIRD_ROW_VIEW");
            if (thirdRow == null) {
              headersContainer.addView(this.thirdRow, 1);
            }
        }
    }

    private void setDownloadStarted() {
        firstRow.setCurrentItem(0, true);
    }

    private void toggleThirdRowView(boolean visibility) {
        // The third row is built lazily on the first toggle, so the pager and its adapter exist
        // before any later use.
        if (thirdRow == null) {
            createThirdRowView();
        }

        if (visibility) {
            setThirdRowView();
            thirdRow.setVisibility(VISIBLE);

        } else {
            thirdRow.setVisibility(GONE);
        }
    }

    private void createThirdRowView() {
        // The height is 175dp converted to pixels for the current density, e.g. 350px at density
        // 2.0.
        thirdRow = new ViewPager(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.
          applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, getResources().getDisplayMetrics()));
        // setThirdRowView searches for this tag so that the pager is not added twice.
        thirdRow.setTag("THIRD_ROW_VIEW");
        thirdRow.setOverScrollMode(View.OVER_SCROLL_NEVER);
        thirdRow.setLayoutParams(lp);
        thirdRow.setClipToPadding(false);
        thirdRow.setPadding(padding, 0, padding, 0);
        thirdRow.setPageMargin(padding);
        thirdRowAdapter = new GuidePagerAdapter(getContext(), false);
    }

    private CategoryTitleItemView addCategoryHeaderView(final CategoryItem viewModel, boolean showIcon) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root but attachToRoot false gives the header layout params
        // without adding it here; it is added to headersContainer below.
        CategoryTitleItemView itemView = (CategoryTitleItemView)inflater.inflate(R.layout.item_discovery_category_title, this, false);
        itemView.setTitle(viewModel.name);
        itemView.setCategoryItem(viewModel);

        int icon = setIcon(itemView, viewModel);
        if (icon != 0) {
            itemView.setIcon(icon);
        }

        itemView.toggleShowIcon(showIcon);
        itemView.toggleContinueIndicatorWithText(true);
        itemView.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  presentCategoryView(viewModel);
              }
        });

        // Each header is followed by its own divider, so every category takes two children of the
        // container.
        headersContainer.addView(itemView);
        headersContainer.addView(createDivider());

        return itemView;
    }


    private void refresh() {
        firstRowAdapter.notifyDataSetChanged();
        secondRowAdapter.notifyDataSetChanged();
    }

    private void presentCategoryView (CategoryItem item) {
        Context context = getContext();
        Intent intent = new Intent(context, CategoryActivity.class);
        // The category writes its own extras into the intent, and the cast below requires the
        // context to be an Activity.
        item.setExtras(intent);

        // The entering screen uses slide_left_in and the current one uses hold.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(context,
                R.anim.slide_left_in,
                R.anim.hold);

        Bundle optionsBundle = activityOptionsCompat.toBundle();
        ActivityCompat.startActivity((Activity) context, intent, optionsBundle);
    }

    /**
     * Returns the bundled drawable for the category id. When there is none it returns 0, and if an
     * image URL exists Picasso loads it asynchronously into the target, with the featured icon as
     * placeholder and error image; callers therefore set an icon only for a nonzero result.
     */
    private int setIcon(Target target, CategoryItem item) {

        int drawableIcon = getCategoryDrawable(item.id);

        if (drawableIcon == 0 ) {
            if (!TextUtils.isEmpty(item.imageUrl)) {
                Picasso.
                        with(getContext()).
                        load(item.imageUrl).
                        placeholder(R.drawable.ic_category_featured_small).
                        error(R.drawable.ic_category_featured_small).
                        into(target);
            }

            // no local drawable for this item: the remote image, if any,
            // is loaded into the target instead
            drawableIcon = 0;
        }

        return drawableIcon;
    }

    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.app_bgd_keyline);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.row_divider_height));
        divider.setLayoutParams(lp);
        return divider;
    }

    /**
     * Maps a fixed set of category ids to bundled drawables; any other id yields 0.
     */
    private int getCategoryDrawable(int id) {
        return id == 1 ? R.drawable.ic_category_events_small :
                id == 3 ? R.drawable.ic_category_schools_small :
                        id == 4 ? R.drawable.ic_category_community_small :
                                id == 5 ? R.drawable.ic_category_museums_small :
                                        id == 8 ? R.drawable.ic_category_associations_small :
                                                id == 170 ? R.drawable.ic_category_personal_events_small :
                                                        id == 518 ? R.drawable.ic_category_airports_small :
                                                                id == 522 ? R.drawable.ic_category_parks_small : 0;
    }

    private void animateDeleteGuide(String productIdentifier) {
        // The page is looked up by its position tag, as the pager's children need not line up
        // with adapter positions.
        int position = firstRowAdapter.indexOf(productIdentifier);

        // Pages are tagged with their adapter position as an Integer, so the boxed position finds
        // the matching page only if it is currently laid out.
        View removedView = firstRow.findViewWithTag(position);

        if (removedView != null) {
            // The removed page fades to transparent on its own while the following pages slide
            // left; the adapters refresh only when the slide set ends.
            ObjectAnimator removedViewFader = ObjectAnimator.ofFloat(removedView, "alpha", 0f);
            removedViewFader.start();

            List<Animator> animators = getPageViewAnimators(position + 1);

            AnimatorSet transitionSet = new AnimatorSet();
            transitionSet.playTogether(animators);
            transitionSet.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    refresh();
                }
            });

            transitionSet.start();
        } else {
            // With no laid-out page for the guide, the adapters refresh without animation.
            refresh();
        }
    }

    private List<Animator> getPageViewAnimators(int initialPos) {
        List<Animator> animators = new ArrayList<>();

        // Pages not currently laid out are skipped, and if the page right after the removed one
        // exists but is not downloaded, no page slides at all.
        for (int i = initialPos; i < firstRowAdapter.getCount(); i++) {
            GuidePageView pageView = (GuidePageView) firstRow.findViewWithTag(i);

            if (i == initialPos && pageView != null && !pageView.isDownloaded()) {
                break;
            }

            if (pageView != null) {
                // Each page moves left by its width minus 8dp; e.g. a 300px page, with dpToPx
                // giving 16, moves to -284px.
                float slideOverDistance = pageView.getWidth() - DisplayUtil.dpToPx(getContext(), 8);
                ObjectAnimator animTrans = ObjectAnimator.ofFloat(pageView, "translationX", -slideOverDistance);
                animators.add(animTrans);
            }
        }

        return animators;
    }
}
