/*
 * Base for screens made of two fragments in a DisableableViewPager with swiping off. Pages change
 * only through next and back, which return false at the ends instead of moving. Subclasses supply
 * both fragments and may override the attach hooks to keep references to them. The activity
 * listens to its own pager through empty page-change callbacks that subclasses can override.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.ui.view.DisableableViewPager;

public abstract class DualFragmentActivity extends ObservableActivity implements ViewPager.OnPageChangeListener {

    private DisableableViewPager viewPager;

    protected void onPrimaryAttached(final Fragment fragment) { }
    protected void onSecondaryAttached(final Fragment fragment) { }
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }
    public void onPageSelected(int position) { }
    public void onPageScrollStateChanged(final int state) { }

    public boolean next() {
        // On the last page nothing moves and false is returned.
        if (viewPager.onLastPage()) {
            return false;
        }

        viewPager.nextPage();
        return true;
    }

    public boolean back() {
        // On the first page nothing moves and false is returned, so a caller can handle back
        // itself.
        if (viewPager.onFirstPage()) {
            return false;
        }

        viewPager.previousPage();
        return true;
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        viewPager = (DisableableViewPager) findViewById(R.id.container);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        viewPager.setScrollEnabled(false);
        viewPager.setOnPageChangeListener(this);
    }

    protected abstract Fragment makePrimaryFragment();
    protected abstract Fragment makeSecondaryFragment();

    private class Adapter extends FragmentPagerAdapter {

        private Adapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Position 0 gives the primary fragment and 1 the secondary; getCount fixes the count
            // at 2.
            return position == 0 ? makePrimaryFragment() : makeSecondaryFragment();
        }

        @Override public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // FragmentPagerAdapter returns a fragment that is already added when one exists and
            // calls getItem only otherwise, so these hooks also fire for fragments restored after
            // recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if(position == 0){
                onPrimaryAttached(fragment);
            }
            else{
                onSecondaryAttached(fragment);
            }

            return fragment;
        }
    }

}
