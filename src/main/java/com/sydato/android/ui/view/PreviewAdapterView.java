/*
 * Renders every item of a PublicUserAdapter as a child view, stacked between a title and two
 * trailing fixed views (a "more" row and an empty-text label) that are inflated once in init.
 * setAdapter stores the adapter, subscribes to its change and invalidate notifications, and
 * rebuilds all item views at once; each later notification triggers the same full rebuild. Tapping
 * an item passes that item's user to the UserListener, and tapping the "more" row calls the
 * MoreClickListener. The setters touch views that init looks up, so they rely on construction
 * having finished.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.UserListener;
import com.sydato.android.model.PublicUser;
import com.sydato.android.ui.adapter.PublicUserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A convenience view that allows us to list the first few users of a list of users,
 * and includes a "more..." button.
 */
public class PreviewAdapterView<T extends PublicUser> extends LinearLayout implements PublicUserListView<T> {

    private TextView titleView;
    private RelativeLayout moreView;
    private TextView emptyView;
    private PublicUserAdapter<T> adapter = null;
    private MoreClickListener moreClickListener;
    private UserListener<T> userListener;

    public PreviewAdapterView(Context context) {
        super(context);
        init();
    }

    public PreviewAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void showTitle(boolean show) {
        if (show) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setMoreText(int moreTextResId) {
        TextView moreText = (TextView) moreView.findViewById(R.id.moreText);
        moreText.setText(moreTextResId);
    }

    public void setEmptyText(String emptyText) {
        emptyView.setText(emptyText);
    }

    public void setHasMore(boolean hasMore) {
        moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAdapter(PublicUserAdapter<T> adapter) {
        this.adapter = adapter;
        // The adapter must be non-null because it is dereferenced here; the refresh that follows
        // fills the preview straight away instead of waiting for a change notification.
        adapter.registerDataSetObserver(new DataObserver());
        refreshItems();
    }

    @Override
    public void setUserListener(UserListener<T> listener) {
        this.userListener = listener;
    }

    public PublicUserAdapter<T> getAdapter() {
        return adapter;
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    private void refreshItems() {
        List<View> features = new ArrayList<>();

        // There is no cap here: one view is built for every item getCount reports.
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter create a fresh view, which is needed because
            // the previous item views are discarded rather than recycled.
            View featureView = adapter.getView(i, null, this);
            // The listener keeps the item fetched at build time, so clicks stay correct only
            // because each data change rebuilds the listeners too.
            featureView.setOnClickListener(new ItemClickListener(adapter.getItem(i)));
            features.add(featureView);
        }

        setViews(features);
    }

    private void setViews(List<View> items) {
        // Always keep the appropriate views,
        // which are the title, more button, and empty text.
        while (getChildCount() > 3) {
            // Removing index 1 again and again drops the item views between the title at index 0
            // and the two trailing fixed views; for example, 5 children (title, 2 items, more,
            // empty) take two removals to get back to 3.
            removeViewAt(1);
        }

        for (View view : items) {
            add(view);
        }

        // The empty text is visible only when the adapter produced no items.
        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void add(View view) {
        // Insert part above the "more" view.
        int nextIndex = getChildCount() - 2;
        // With only the three fixed views present, nextIndex is 1, so the first item lands right
        // after the title; each later item goes after the one before it, which keeps adapter
        // order.
        addView(view, nextIndex);
    }

    private void init() {
        setOrientation(VERTICAL);

        // With attachToRoot true, the layout's children become direct children of this view, which
        // the child-index arithmetic in setViews depends on.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_preview_view, this, true);
        titleView = (TextView) rootView.findViewById(R.id.title);
        moreView = (RelativeLayout) rootView.findViewById(R.id.more);
        emptyView = (TextView) rootView.findViewById(R.id.empty);

        moreView.setOnClickListener(new MoreViewClickListener());
    }

    private class MoreViewClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A click with no listener set is ignored.
            if (moreClickListener != null) {
                moreClickListener.onMoreClicked();
            }
        }
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            refreshItems();
        }
    }

    public interface MoreClickListener {
        public void onMoreClicked();
    }

    private class ItemClickListener implements OnClickListener {
        private final T user;

        private ItemClickListener(T user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // A click with no listener set is ignored.
            if (userListener != null) {
                userListener.onUserClicked(user);
            }
        }
    }
}
