/*
 * A RelativeLayout that wraps a vertical RecyclerView of connections and hands list events on to
 * an AttendeesConnectionsAdapter. onFinishInflate finds the list and gives it its layout manager.
 * setAdapter must therefore be called after inflation. search and refresh forward to the adapter
 * and do nothing until one is set. When the adapter finishes loading, its items are reposted on
 * the default EventBus as a sticky ConnectionsLoadedEvent.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.user_profile.ConnectionsLoadedEvent;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AttendeesConnectionListContainerView extends RelativeLayout {
    private RecyclerView mConnectionsListView;
    private AttendeesConnectionsAdapter mAdapter;

    public AttendeesConnectionListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Posting sticky lets subscribers that register after loading has finished still receive the
     * latest connection list.
     */
    private LoadingFinishedListener<ConnectionUser> mLoadingFinishedListener = new LoadingFinishedListener<ConnectionUser>() {
        @Override
        public void onFinished(List<ConnectionUser> items) {
            EventBus.getDefault().postSticky(new ConnectionsLoadedEvent(items));
        }
    };

    /**
     * mConnectionsListView is only assigned in onFinishInflate, outside edit mode, so this must
     * run after inflation. addItemDecoration appends, so each call adds this adapter's header
     * decoration next to any added earlier.
     */
    public void setAdapter(AttendeesConnectionsAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setLoadingFinishedListener(mLoadingFinishedListener);
        mConnectionsListView.setAdapter(mAdapter);
        mConnectionsListView.addItemDecoration(mAdapter.getHeaderDecor());
    }

    public int getChildAdapterPosition(View item) {
        return mConnectionsListView.getChildAdapterPosition(item);
    }

    public RecyclerView getConnectionsListView() {
        return mConnectionsListView;
    }

    public AttendeesConnectionsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview the lookup and layout manager setup are skipped, which
        // leaves mConnectionsListView null.
        if (isInEditMode()) return;

        mConnectionsListView = (RecyclerView) findViewById(R.id.connectionsList);
        LinearLayoutManagerWithCustomScrollers layoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mConnectionsListView.setLayoutManager(layoutManager);
    }

    /**
     * Filtering is delegated entirely to the adapter and ignored while no adapter has been set.
     */
    protected void search(String filter) {
        if (null != mAdapter) {
            mAdapter.search(filter);
        }
    }

    protected void refresh() {
        if (null != mAdapter) {
            mAdapter.refresh();
        }
    }
}
