/*
 * Sets itself up as a two-page pager with swiping turned off and an adapter of its own. The
 * adapter builds each page from makeViewA or makeViewB the first time it is needed and keeps it in
 * an array. Later the same view is added to and removed from the container again, never rebuilt.
 * next and previous are the only ways to change the page.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two-page pager (page A, then page B) that the user cannot swipe; next and previous move
 * between the pages. The pages are made by the subclass on first use.
 */
public abstract class DualViewPager extends DisableableViewPager {

    /**
     * Page cache indexed by position; the adapter's count is its length, so there are always two
     * pages.
     */
    private final View[] pages = new View[2];

    public DualViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollEnabled(false);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only removes the view from the container; the cached view stays for the next
                // instantiateItem.
                container.removeView((View) object);
            }
        });
    }

    protected abstract View makeViewA(Context context);

    protected abstract View makeViewB(Context context);

    public void next() {
        nextPage();
    }

    public void previous() {
        previousPage();
    }

    private View getPage(int position) {
        if (pages[position] == null) {
            // Position 0 is page A; any other position is page B.
            pages[position] = position == 0 ? makeViewA(getContext()) : makeViewB(getContext());
        }
        return pages[position];
    }
}
