/*
 * Feeds a ViewPager from a list of Page objects, each of which inflates its own view. The inflated
 * View is itself the key object the pager tracks. setPages, addPage and removePage each call
 * notifyDataSetChanged so the pager rebuilds.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T extends Page> extends PagerAdapter {
    private final LayoutInflater inflater;
    private List<T> pages = new ArrayList<T>();

    public ViewPagerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public T getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = this.pages.indexOf(object);
        // Returning POSITION_NONE tells the ViewPager the object is gone, so it destroys that page
        // on the next data change.
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    public void setPages(List<T> pages) {
        if(pages == null) {
            throw new NullPointerException();
        }

        // The list is kept, not copied, so later addPage and removePage calls change the caller's
        // list too.
        this.pages = pages;
        notifyDataSetChanged();
    }

    public void addPage(T page){
        this.pages.add(page);
        notifyDataSetChanged();
    }

    public void removePage(T page){
        this.pages.remove(page);
        notifyDataSetChanged();
    }

    /**
     * location must be between 0 and the page count, or List.add throws.
     */
    public void addPage(int location, T page){
        this.pages.add(location, page);
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).inflate(inflater, container);
        // The view is returned as the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
