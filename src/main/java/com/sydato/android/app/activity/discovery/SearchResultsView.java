/*
 * Shows guide search results for a query typed elsewhere, switching between a loading indicator, a
 * result list and an info message by animating only their alpha. search() cancels any running
 * task, rejects queries under three characters, and otherwise starts an AsyncTask that calls the
 * discovery API off the main thread and fills the adapter when it completes. Rows are ItemViews
 * bound through a resource adapter. A tap records the guide's version, sends an analytics event
 * and passes the item to the registered Listener. onFinishInflate must run before search(), since
 * it looks up the three views.
 */
package com.sydato.android.app.activity.discovery;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.ui.adapter.ResourceAdapter;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.GuideSet;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import support_retrofit.RetrofitError;
import support_retrofit.SupportRetrofit;

public class SearchResultsView extends FrameLayout implements AdapterView.OnItemClickListener {

    private final DiscoveryApi api;
    private final int categoryId;
    private final Adapter adapter;

    private ListView listView;
    private View loadingView;
    private TextView infoView;

    private Listener listener;

    /**
     * The last query long enough to be searched. It is sent with click analytics, so it stays null
     * until a search has started.
     */
    private String query;
    /**
     * The running task, or null once one completes or clear() runs. It is kept so that a newer
     * search or clear() can cancel it.
     */
    private Search search;

    public SearchResultsView(Context context, AttributeSet attr) {
        super(context, attr);

        api = ApiUtil.newRetrofit2Api(context, DiscoveryApi.class);
        // A negative id makes Search.doInBackground use the unscoped search endpoint.
        categoryId = context.getResources().getInteger(R.integer.category_id);
        adapter = new Adapter();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (ListView) findViewById(R.id.list);

        loadingView = findViewById(R.id.loading);
        infoView = (TextView) findViewById(R.id.info);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard as soon as the user starts dragging the list, so it does
                // not cover the results while scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    public void search(String query) {
        // Cancelling first means a slower earlier request can't overwrite newer results, because a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (search != null) search.cancel(true);

        // Queries under three characters, such as "ab", only show a hint and send no request,
        // while "abc" starts a search. A null query throws NullPointerException here.
        if (query.length() < 3) {
            infoView.setText(R.string.SEARCH_TOO_SHORT);

            animateAlpha(loadingView, 0).start();
            animateAlpha(listView, 0).start();
            animateAlpha(infoView, 1).start();

        } else {
            this.query = query;
            this.search = new Search(query);
            this.search.execute();
        }
    }

    /**
     * Cancels any pending request and empties the list. The three views keep whatever alpha they
     * last had.
     */
    public void clear() {
        if (search != null) {
            search.cancel(true);
            search = null;
        }

        adapter.clear();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            DiscoveryApi.Item item = adapter.getItem(position);

            // remember the selected guide's version for the download
            DownloadGuide.guideVersionsHack.put((int) item.id, item.guideVersion);

            // Sends the guide id together with the query field, which holds the last query that
            // started a search and not necessarily the text typed now.
            trackDownloadViewCancel(item.id);

            listener.onClick(item);
        }
    }

    private void trackDownloadViewCancel(long guideId){

        TrackerEventBuilder eventBuilder = new TrackerEventBuilder()
                .setEvent("GuideDownloadViewCancel")
                .addProperty("guide_id", Long.valueOf(guideId))
                .addProperty("context", "search")
                .addProperty("search_history", query);

        AnalyticsTrackerUtil.enqueueTrackingEvent(eventBuilder.build(), GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * Builds an alpha animator without starting it. On API 18 and up, setAutoCancel makes a new
     * animator on the same view and property cancel the running one, so quick state changes don't
     * fight over alpha.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private ObjectAnimator animateAlpha(View view, float alpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animator.setAutoCancel(true);
        }

        return animator;
    }

    public interface Listener {
        void onClick(DiscoveryApi.Item item);
    }

    /**
     * A result row showing the name, a date and venue line, an icon and a downloaded check mark.
     * onFinishInflate must run before setItem so that the child views are bound.
     */
    public static class ItemView extends RelativeLayout {

        private TextView nameView;
        private TextView subView;
        private ImageView iconView;
        private ImageView checkView;

        public ItemView(Context context, AttributeSet attr) {
            super(context, attr);
        }

        @Override protected void onFinishInflate() {
            super.onFinishInflate();

            nameView = (TextView) findViewById(R.id.name);
            subView = (TextView) findViewById(R.id.sub);
            iconView = (ImageView) findViewById(R.id.icon);
            checkView = (ImageView) findViewById(R.id.check);
        }

        public void setItem(DiscoveryApi.Item item) {
            nameView.setText(item.name);
            subView.setText(makeDescriptionString(item));

            Picasso.with(getContext())
                    .load(item.icon)
                    .placeholder(R.drawable.guide_icon_placeholder_row)
                    .fit()
                    .into(iconView);

            // INVISIBLE rather than GONE keeps the check's space, so rows line up whether or not
            // the guide is downloaded.
            checkView.setVisibility(isGuideDownloaded(item) ? VISIBLE : INVISIBLE);
        }

        private boolean isGuideDownloaded(DiscoveryApi.Item item) {
            return GuideSet.get().getDownloadedWithId(item.getId().intValue()) != null;
        }

        /**
         * Adds a bullet only when both the date text and some venue part are non-empty, and a
         * comma only when both city and state exist. Date D, city C and state S give "D • C, S",
         * while no date and only S give "S". item.venue must be non-null.
         */
        private String makeDescriptionString(DiscoveryApi.Item guideItem) {
            String descriptionString = makeDateString(guideItem);
            if (!TextUtils.isEmpty(descriptionString) &&
                    (!TextUtils.isEmpty(guideItem.venue.city) || !TextUtils.isEmpty(guideItem.venue.state))) {
                descriptionString += " \u2022 ";
            }
            if (!TextUtils.isEmpty(guideItem.venue.city)) {
                descriptionString += guideItem.venue.city;
                if (!TextUtils.isEmpty(guideItem.venue.state)) descriptionString += ", ";
            }
            if (!TextUtils.isEmpty(guideItem.venue.state)) descriptionString += guideItem.venue.state;
            return descriptionString;
        }

        private String makeDateString(DiscoveryApi.Item guideItem) {
            String result;
            // A missing start gives an empty string even when an end is set.
            if (guideItem.start == null) {
                result = "";
            } else if (guideItem.end != null) {
                result = DateUtil.formatDateRange(getContext(), guideItem.start, guideItem.end);
            } else {
                result = DateUtil.formatDateTime(getContext(), guideItem.start);
            }
            return result;
        }
    }

    private static class Adapter extends ResourceAdapter<DiscoveryApi.Item> {

        private Adapter() {
            super(R.layout.view_discovery_searchresult);
        }

        /**
         * The inflated view itself serves as the row state, which bindView casts to ItemView, so
         * the row layout's root must be an ItemView.
         */
        @Override protected Object createRow(View inflated) {
            return inflated;
        }

        @Override protected void bindView(Object state, DiscoveryApi.Item item) {
            ((ItemView) state).setItem(item);
        }
    }

    private class Search extends AsyncTask<Void, Void, List<DiscoveryApi.Item>> {

        private final String query;

        private Search(String query) {
            this.query = query;
        }

        @Override protected void onPreExecute() {
            // Runs on the main thread before the request and leaves only the loading view visible.
            animateAlpha(loadingView, 1).start();
            animateAlpha(listView, 0).start();
            animateAlpha(infoView, 0).start();
        }

        @Override protected List<DiscoveryApi.Item> doInBackground(Void... params) {
            List<DiscoveryApi.Item> result;

            try {
                // A non-negative category id limits the search to that category, and a negative
                // one searches everything.
                if (categoryId >= 0) {
                    result = SupportRetrofit.execute(api.search(categoryId, query)).data;
                } else {
                    result = SupportRetrofit.execute(api.search(query)).data;
                }
            } catch (RetrofitError error) {
                error.printStackTrace();
                result = Collections.emptyList();
            }

            return result;
        }

        @Override protected void onPostExecute(List<DiscoveryApi.Item> items) {
            // The reference is reset only after a result has been delivered, so a cancelled task
            // never clears the reference to the task that replaced it.
            if (!isCancelled()) {
                adapter.setItems(items);

                if (items.isEmpty()) {
                    infoView.setText(R.string.GUIDE_DOWNLOAD_NO_RESULTS);

                    animateAlpha(loadingView, 0).start();
                    animateAlpha(listView, 0).start();
                    animateAlpha(infoView, 1).start();

                } else {
                    animateAlpha(loadingView, 0).start();
                    animateAlpha(listView, 1).start();
                    animateAlpha(infoView, 0).start();
                }

                search = null;
            }
        }
    }
}
