/*
 * Connects a ListView to a new RssAdapter and registers itself as the click listener. Callers fill
 * or empty the list through the adapter methods, and a row tap posts an RssClicked event on the
 * default EventBus.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydato.android.messaging.event.RssClicked;
import com.sydato.android.model.RssItem;
import com.sydato.android.ui.adapter.RssAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Fills a ListView with RSS items; a tap on a row posts RssClicked for its item.
 */
public class RssList implements AdapterView.OnItemClickListener {

    private final RssAdapter adapter;

    public RssList(ListView listView) {
        adapter = new RssAdapter(listView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void addRssItems(List<RssItem> items) {
        adapter.addAll(items);
    }

    public void clearRssItems() {
        adapter.clear();
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Posted on the default bus, so every subscriber registered there receives the tapped
        // item.
        EventBus.getDefault().post(new RssClicked(adapter.getItem(position)));
    }
}
