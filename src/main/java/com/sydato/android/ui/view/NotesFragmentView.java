/*
 * Wraps a notes fragment's layout: a list, a loading spinner, a no-results view and an add button.
 * List taps and the add button forward to a Listener that is set later, through setAdapterIfNull.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.ui.adapter.NotesAdapter;

public class NotesFragmentView{
    private ListView listView;
    private ProgressBar loading;
    private final View noResultsView;
    private Button addNewButton;
    private Listener listener;

    public NotesFragmentView(View fragmentView) {
        this.listView = (ListView) fragmentView.findViewById(R.id.listView);
        this.loading = (ProgressBar) fragmentView.findViewById(R.id.loading);
        this.noResultsView = fragmentView.findViewById(R.id.empty);
        this.addNewButton = (Button) fragmentView.findViewById(R.id.add);
        setOnClickListener();
    }

    /**
     * The adapter is set only once, but the listener is replaced on every call.
     */
    public void setAdapterIfNull(NotesAdapter notesAdapter, Listener listener) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(notesAdapter);
        }

        this.listener = listener;
    }

    public void showNoResults(boolean visible) {
        noResultsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showLoading(boolean visible) {
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Handlers are installed in the constructor and check for a null listener, so taps before
     * setAdapterIfNull are ignored.
     */
    private void setOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (listener != null) listener.onItemClick(position);
            }
        });

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.addNewCustomNote();
            }
        });
    }

    public interface Listener {
        void onItemClick(int position);

        void addNewCustomNote();
    }
}
