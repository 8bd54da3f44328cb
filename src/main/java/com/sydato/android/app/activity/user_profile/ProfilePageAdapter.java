/*
 * Supplies the profile's two pager pages and owns the connections list behind the second. The
 * connections adapter lives as long as this pager adapter, while its RecyclerView is inflated in
 * instantiateItem and forgotten in destroyItem; the click listener reads that view to turn a
 * tapped row into its user. Each time the page is built the connections are reloaded. Every
 * finished load is posted as a sticky event, so later subscribers still receive the last list.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.PublicUser;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The two tabs of the user's profile: 0 the conversations, 1 the connections (reported through a
 * sticky ConnectionsLoadedEvent each time they load).
 */
public class ProfilePageAdapter extends PagerAdapter {
    public static final int PAGE_MESSAGES = 0;
    public static final int PAGE_CONNECTIONS = 1;

    private final Context mContext;
    private final UserProfileConnectionsAdapter mConnectionsAdapter;
    private RecyclerView mConnectionsView;

    public ProfilePageAdapter(Context context) {
        mContext = context;
        // connectionClickListener is already set here: field initialisers run before the
        // constructor body, wherever they stand in the source.
        mConnectionsAdapter = new UserProfileConnectionsAdapter(context, connectionClickListener);
        mConnectionsAdapter.setLoadingFinishedListener(new LoadingFinishedListener<ConnectionUser>() {
            @Override
            public void onFinished(List<ConnectionUser> users) {
                EventBus.getDefault().postSticky(new ConnectionsLoadedEvent(users));
            }
        });
    }

    private final View.OnClickListener connectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a live connections page there is no position to look up. A tapped row that
            // does not map to a user, such as the placeholder row, yields null and opens nothing.
            PublicUser user = mConnectionsView == null ? null
                    : mConnectionsAdapter.getItem(mConnectionsView.getChildAdapterPosition(v));
            if (user != null) {
                PublicProfileActivity.start(mContext, user, 0L);
            }
        }
    };

    /**
     * These are the rows the connections list shows, so they follow its current search and may
     * include the placeholder row.
     */
    public List<AttendeeAdapterItem> getAllConnections() {
        return mConnectionsAdapter.getAllItems();
    }

    public void refreshConnections() {
        mConnectionsAdapter.refresh();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == PAGE_MESSAGES ? R.string.PROFILE_TAB_MESSAGES : R.string.PROFILE_TAB_CONNECTIONS);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View page;
        if (position == PAGE_MESSAGES) {
            page = inflater.inflate(R.layout.view_user_profile_messages, container, false);
        } else {
            mConnectionsView = (RecyclerView) inflater.inflate(R.layout.view_user_profile_connections, container, false);
            mConnectionsView.setLayoutManager(new LinearLayoutManager(container.getContext()));
            mConnectionsView.setAdapter(mConnectionsAdapter);
            mConnectionsView.addItemDecoration(mConnectionsAdapter.getHeaderDecor());
            page = mConnectionsView;
            // Loads afresh every time the page is rebuilt, not only the first time it is created.
            refreshConnections();
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Drops the reference only when the removed page is the connections page, so clicks no
        // longer resolve against a detached view.
        if (object == mConnectionsView) {
            mConnectionsView = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
