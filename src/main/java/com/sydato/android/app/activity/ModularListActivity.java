/*
 * Gives a ModularActivity the list helpers of ListActivity. Each time the content view changes, it
 * looks up the list and empty view by their platform ids and sends row clicks to onListItemClick,
 * which subclasses override.
 */
package com.sydato.android.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ModularActivity whose layout holds a ListView with id android.R.id.list (and optionally an
 * empty view android.R.id.empty), used the way a ListActivity is.
 */
@Deprecated
public class ModularListActivity extends ModularActivity {

    private ListView listView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        listView = (ListView) findViewById(android.R.id.list);
        // setListAdapter needs a layout with the list to be set first; without one, listView stays
        // null.
        if (listView == null) {
            return;
        }
        View emptyView = findViewById(android.R.id.empty);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
