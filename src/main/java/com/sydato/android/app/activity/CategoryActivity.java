/*
 * Shows a category's contents in a FilterPager, with the category icon in the action bar. The
 * current CategoryItem comes from the intent. When the intent also carries a CATEGORIES list, the
 * action bar switches to list navigation over that list's CategoryItem entries, and picking one
 * replaces the item and refreshes the pager and icon. Without the list, the item's name becomes
 * the title and the pager is filled once in onCreate. Icons come from a bundled drawable keyed by
 * category id, or else from the item's image URL through Picasso.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.ui.picasso.ActionBarIconTarget;
import com.sydato.android.ui.view.FilterPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryActivity extends ObservableActivity {

    /**
     * Intent extra key for a serializable ArrayList of BrowseItem entries; its presence alone
     * switches on list navigation.
     */
    public static final String KEY_CATEGORIES = "CATEGORIES";

    private CategoryAdapter adapter;
    private FilterPager filterPager;
    /**
     * Category currently shown; set from the intent in onCreate and replaced on each navigation
     * selection.
     */
    private CategoryItem item;

     private final ActionBar.OnNavigationListener filterNavigationListener = new ActionBar.OnNavigationListener() {
         @Override
         public boolean onNavigationItemSelected(final int i, final long l) {
             // The position indexes the adapter, which holds only the CategoryItem entries and not
             // the raw extra list.
             item = adapter.getItem(i);
             refreshItem();

             // Returning false reports the event as not handled, although the item has already
             // been switched and refreshed.
             return false;
         }
     };


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = false;
        // Only the home/up button is handled: it closes the screen, and every other item returns
        // false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }
        return result;
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_category);
        filterPager = makeFilterPager();
        item = CategoryItem.fromIntent(getIntent());

        setupActionBar();

        // With categories, refreshing is left to filterNavigationListener when a navigation item
        // is selected; here it runs only for the single-item case.
        if (!hasCategories()) refreshItem();
    }

    @Override public void finish() {
        super.finish();

        // Every finish, including the one from the up button, leaves with the slide-right
        // animation and no enter animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private FilterPager makeFilterPager() {
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        return new FilterPager(findViewById(R.id.header), pager, getSupportFragmentManager());
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setIcon();

        if (hasCategories()) {
            setupFilterNavigation();
        } else {
            showTitle();
        }
    }

    private void setIcon() {
        // Icon sources are tried in order: the bundled drawable for the id, then a non-empty
        // imageUrl, then on enterprise builds the home icon is hidden; otherwise the action bar is
        // left as it is.
        final int drawableId = getCategoryDrawable(item.id);

        if (drawableId != 0) {
            Picasso.with(this)
                   .load(drawableId)
                   .into(new ActionBarIconTarget(getSupportActionBar()));
        } else if (!TextUtils.isEmpty(item.imageUrl)) {
            Picasso.with(this)
                    .load(item.imageUrl)
                    .into(new ActionBarIconTarget(getSupportActionBar()));
        } else if(Build.isEnterprise(this)){
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);

        }
    }

    private void setupFilterNavigation() {
        adapter = new CategoryAdapter(getCategories(), this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(adapter, filterNavigationListener);
        // The intent's item must be among the CategoryItem entries, because getPosition throws
        // when the id is missing.
        getSupportActionBar().setSelectedNavigationItem(adapter.getPosition(item.id));
    }

    private void showTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(item.name);
    }

    private ArrayList<BrowseItem> getCategories() {
        // Unchecked cast of the serialized extra; it is null when the extra is absent, which is
        // why callers check hasCategories first.
        return (ArrayList) getIntent().getSerializableExtra(KEY_CATEGORIES);
    }

    private boolean hasCategories() {
        return hasExtra(KEY_CATEGORIES);
    }

    private boolean hasExtra(final String key) {
        return hasIntent() && getIntent().hasExtra(key);
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    private void refreshItem() {
        filterPager.setCategoryItem(item);
        setIcon();
    }

    /**
     * Example: id 5 gives the museums icon and id 2 gives 0, which makes setIcon and the drop-down
     * fall back to the image URL.
     */
    private int getCategoryDrawable(int categoryId){
        // Bundled icons for known category ids; 0 when there is none.
        return
               categoryId == 1 ? R.drawable.ic_category_events_small :
                        categoryId == 3 ? R.drawable.ic_category_schools_small :
                                categoryId == 4 ? R.drawable.ic_category_community_small :
                                        categoryId == 5 ? R.drawable.ic_category_museums_small :
                                                categoryId == 8 ? R.drawable.ic_category_associations_small :
                                                        categoryId == 170 ? R.drawable.ic_category_personal_events_small :
                                                            categoryId == 518 ? R.drawable.ic_category_airports_small :
                                                                categoryId == 522 ? R.drawable.ic_category_parks_small :
                                                                    0;
    }

    private final class CategoryAdapter extends ArrayAdapter<CategoryItem> {

        public CategoryAdapter(final ArrayList<BrowseItem>categories, Context context){
            // Layout resource 0 is passed because getView and getDropDownView inflate their own
            // rows.
            super(context, 0);

            for (final BrowseItem item : categories) {
                // BrowseItem entries that are not CategoryItem are skipped, so adapter positions
                // count CategoryItem entries only.
                if (item instanceof CategoryItem) {
                    add((CategoryItem)item);
                }
            }
        }

        /**
         * Linear search by id; if ids repeat, the first match wins.
         */
        private int getPosition(final int categoryId) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).id == categoryId) return i;
            }

            throw new RuntimeException("Could not find category with id: " + categoryId);
        }

        @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows are cast to TextView, so the navigation row layout's root must be a
            // TextView.
            final TextView view = convertView == null ? createView(parent) : (TextView) convertView;
            view.setText(getItem(position).name);
            return view;
        }

        @Override public View getDropDownView(final int index, final View originalView, final ViewGroup parent) {
            View view;
            final CategoryItem item = getItem(index);

            if (originalView == null) {
                view = createDropDownView(parent);
            }
            else{
                view = originalView;
            }
            // Marks the row for the category currently selected in the action bar.
            view.setSelected(index == getSupportActionBar().getSelectedNavigationIndex());

            // The cast relies on drop-down views coming from createDropDownView, which tags each
            // one with its holder.
            final CategoryView holder = (CategoryView) view.getTag();
            holder.name.setText(item.name);

            int categoryDrawable = getCategoryDrawable(item.id);

            if(categoryDrawable != 0){
                holder.icon.setImageResource(categoryDrawable);
            }
            else{
                // Same fallback order as setIcon, except that a placeholder icon is shown when
                // there is neither a drawable nor a non-blank URL.
                if(item != null && item.imageUrl != null && item.imageUrl.trim().length() > 0){
                    Picasso.with(view.getContext())
                            .load(item.imageUrl)
                            .into(holder.icon);
                }
                else{
                    holder.icon.setImageResource(R.drawable.guide_icon_placeholder_row);
                }
            }

            return view;
        }

        private TextView createView(final ViewGroup parent) {
            return (TextView)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_navigation,
                             parent,
                             false);
        }

        private View createDropDownView(final ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_category_navigation_drop_down,
                                     parent,
                                     false);

            // The holder attaches itself to the view as its tag.
            new CategoryView(view);

            return view;
        }

        private class CategoryView {
            private final ImageView icon;
            private final TextView name;

            private CategoryView(final View view){
                icon = (ImageView) view.findViewById(R.id.icon);
                name = (TextView) view.findViewById(R.id.name);

                // getDropDownView reads this tag back to reach the icon and name without calling
                // findViewById again.
                view.setTag(this);
            }
        }
    }

}
