/*
 * Binds a ListView to a new StatusAdapter and registers itself for both clicks and scrolls. Adding
 * statuses also makes the list visible again after hide. Both events go to the default EventBus.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydato.android.messaging.event.LoadMore;
import com.sydato.android.messaging.event.ShowStatus;
import com.sydato.android.ui.adapter.StatusAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

import twitter4j.Status;

/**
 * Fills a ListView with tweets. A tap posts ShowStatus; scrolling to the last row posts LoadMore
 * so the next page can be fetched.
 */
public class StatusList implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private final ListView listView;
    private final StatusAdapter adapter;

    public StatusList(ListView listView) {
        this.listView = listView;
        this.adapter = new StatusAdapter(listView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    public void addStatuses(List<Status> statuses) {
        // Shown again here, so hide only lasts until the next batch arrives.
        listView.setVisibility(View.VISIBLE);
        adapter.addAll(statuses);
    }

    public void clearStatuses() {
        adapter.clear();
    }

    public void hide() {
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventBus.getDefault().post(new ShowStatus(adapter.getItem(position)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only once rows exist; an empty list would otherwise ask for more on every layout.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Sent on every scroll callback while the last row is in view, so several LoadMore
            // events can follow one another. Example: 20 rows, first visible 15 and 5 visible
            // gives 20 ≥ 20.
            EventBus.getDefault().post(new LoadMore());
        }
    }
}
