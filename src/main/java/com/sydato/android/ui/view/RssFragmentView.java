/*
 * Wraps the RSS list screen: a progress bar and a ListView shown one at a time, with item storage
 * handed to RssList. Adding items hides the progress bar first, so the list becomes visible
 * whenever items arrive.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.model.RssItem;

import java.util.List;

public class RssFragmentView {

    private final RssList list;
    private final Context context;
    private final ProgressBar loading;
    private ListView listView;
    private View view;

    /**
     * Swaps which of the two views is visible, so the two never show together.
     */
    public void showLoading(boolean show) {

        if (show) {
            loading.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loading.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void clearFeeds() {
        list.clearRssItems();
    }

    public void addRssItems(List<RssItem> items) {
        showLoading(false);
        list.addRssItems(items);
    }

    public RssFragmentView(View view) {

        this.context = view.getContext();
        this.view = view;

        this.loading = (ProgressBar) view.findViewById(R.id.loading);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.list = initList(listView);
    }

    private RssList initList(ListView listView) {
        return new RssList(listView);
    }

    /**
     * Delegates to RssList, so the result reflects the items added since the last clear.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
