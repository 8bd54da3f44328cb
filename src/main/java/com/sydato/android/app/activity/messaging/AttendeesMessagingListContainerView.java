/*
 * Hosts a vertical RecyclerView of attendees and forwards search and refresh requests to its
 * adapter. onFinishInflate looks up the list and gives it a vertical layout manager, so setAdapter
 * only works after inflation. Until an adapter has been set, search and refresh do nothing.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesMessagingAdapter;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;

public class AttendeesMessagingListContainerView extends RelativeLayout {
    private RecyclerView mAttendeesListView;

    private AttendeesMessagingAdapter mAdapter;

    public AttendeesMessagingListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the adapter and passes it the loading listener, then binds it to the list and adds
     * the adapter's header decoration. Each call adds one more decoration to the list.
     */
    public void setAdapter(AttendeesMessagingAdapter adapter, LoadingFinishedListener
            loadingFinishedListener) {
        mAdapter = adapter;
        mAdapter.setLoadingFinishedListener(loadingFinishedListener);
        mAttendeesListView.setAdapter(adapter);
        mAttendeesListView.addItemDecoration(adapter.getHeaderDecor());
    }

    public int getChildAdapterPosition(View child) {
        return mAttendeesListView.getChildAdapterPosition(child);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the method returns here, so the list field stays null.
        if (isInEditMode()) return;

        // set up RV
        mAttendeesListView = ((RecyclerView) findViewById(R.id.attendeesList));

        LinearLayoutManagerWithCustomScrollers manager = new LinearLayoutManagerWithCustomScrollers(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mAttendeesListView.setLayoutManager(manager);
    }

    /**
     * Calls made before setAdapter are dropped without error.
     */
    protected void search(String constraint) {
        if (mAdapter != null) {
            mAdapter.search(constraint);
        }
    }

    protected void refresh() {
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }
}
