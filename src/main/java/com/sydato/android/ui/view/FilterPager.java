/*
 * Links a row of filter tabs to a ViewPager of BrowseFragment pages, one page per filter of the
 * current CategoryItem. Picking a tab moves the pager and changing the page selects the tab, and
 * each side checks for a real change so it does not fire twice. After a new item is set, or when a
 * swipe comes to rest, the current page's fragment is shown if it is not already. The pager has no
 * pages until setCategoryItem is called, because getCount is 0 while item is null.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.fragment.BrowseFragment;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.util.IdleScrollPagerListener;

public class FilterPager {

    private final Context context;
    private final ViewPager viewPager;
    private final View filterContainer;
    private final FilterTabs tabs;
    private final FragmentManager fm;

    private CategoryItem item;

    private FilterAdapter adapter;

    public FilterPager(View filterView, ViewPager viewPager, FragmentManager fm) {
        this.filterContainer = filterView;
        this.tabs = (FilterTabs) filterView.findViewById(R.id.tab_group);
        this.viewPager = viewPager;
        viewPager.setPageMargin(
                filterView.getContext().getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        viewPager.setPageMarginDrawable(R.drawable.list_margin);

        this.fm = fm;

        context = viewPager.getContext();
        adapter = new FilterAdapter(fm);

        tabs.setOnTabSelectedListener(tabListener);

        // Keeps up to 10 pages on each side alive, so their fragments can still be found by tag in
        // refreshCurrent and setRequests.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setOnPageChangeListener(pagerListener);
        viewPager.setAdapter(adapter);
    }

    public void setCategoryItem(CategoryItem item) {

        this.item = item;
        // FragmentPagerAdapter reattaches fragments it finds by tag instead of calling getItem
        // again, so pages that already exist must get the new item's requests here.
        adapter.setRequests();

        // The filter bar is shown only with two or more filters. A single filter still gets a tab
        // and a page.
        final boolean hasFilters = item.filters != null && item.filters.size() > 1;
        filterContainer.setVisibility(hasFilters ? View.VISIBLE : View.GONE);
        tabs.setFilters(item.filters);

        // Posted so it runs after notifyDataSetChanged and the pager's next layout, once the
        // current page's fragment is attached.
        viewPager.post(refreshCurrent);

        adapter.notifyDataSetChanged();

    }

    private final TabGroup.OnTabSelectedListener tabListener = new TabGroup.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int id) {
            // only call back if changing, otherwise show will be called twice
            if (viewPager.getCurrentItem() != id) {
                viewPager.setCurrentItem(id);
            }
        }
    };

    private final IdleScrollPagerListener pagerListener = new IdleScrollPagerListener() {

        @Override
        public void onPageSelected(int i) {
            // only call back if changing, otherwise show will be called twice
            if (tabs.getSelectedId() != i) {
                tabs.setSelectedId(i);
            }
        }

        @Override
        protected void onScrollIdle() {
            // Shows the current page each time the listener reports that scrolling has settled.
            refreshCurrent();
        }
    };

    private void refreshCurrent() {
        final int currentPosition = viewPager.getCurrentItem();
        final BrowseFragment view = adapter.getFragment(currentPosition);
        // show is called only when the fragment is not shown yet, so repeated refreshes do not
        // show it again.
        if(!view.isShown()) {
            view.show();
        }
    }

    private final Runnable refreshCurrent = new Runnable() {
        @Override
        public void run() {
            refreshCurrent();
        }
    };

    private class FilterAdapter extends FragmentPagerAdapter {

        private FilterAdapter(FragmentManager fm) {
            super(fm);
        }

        private BrowseFragment getFragment(int position) {
            final String tag = makeTag(position);
            return (BrowseFragment) fm.findFragmentByTag(tag);
        }

        // matches the tag FragmentPagerAdapter assigns to its fragments
        private String makeTag(int position) {
            // For example, a pager with id 7 at position 2 gives "android:switcher:7:2".
            return "android:switcher:" + viewPager.getId() + ":" + position;
        }

        @Override
        public Fragment getItem(int i) {
            // Called only when no fragment with this position's tag exists. The new fragment gets
            // the request for filter i.
            final BrowseFragment fragment = new BrowseFragment();
            fragment.setRequest(item.getRequest(i, context));
            return fragment;
        }

        @Override
        public int getCount() {
            return (item == null) ? 0 : item.getFilterCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager redo every page on notifyDataSetChanged, so a new
            // filter count or order takes effect.
            return POSITION_NONE;
        }

        private void setRequests() {
            for (int i = 0; i < getCount(); i++) {
                BrowseFragment fragment = getFragment(i);
                if (fragment != null) {
                    fragment.setRequest(item.getRequest(i, context));
                }
            }

        }
    }
}
