/*
 * Two-page pager adapter: page 0 lists all attendees and page 1 lists connections, in the order
 * the constructor adds their layouts. When a page is instantiated it gets a new adapter, wired
 * with a click listener and the shared item action listener, that starts loading at once. A click
 * maps the row view to its adapter position, opens that user's public profile and then notifies
 * the ItemSelectedListener. A successful item action refreshes both adapters, and a failed one
 * shows a connection error toast.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.PublicUser;
import com.sydato.android.ui.view.PageImpl;
import com.sydato.android.ui.view.ViewPagerAdapter;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

public class AttendeesPagerAdapter extends ViewPagerAdapter{

    private final Context mContext;

    /**
     * Created in instantiateItem, so each is null until its page is built and is replaced whenever
     * that page is instantiated again.
     */
    private AttendeesAdapter mAttendeesAdapter;
    private AttendeesConnectionsAdapter mConnectionsAdapter;

    private ItemSelectedListener mItemSelectedListener;

    private AttendeeItemView.ItemActionListener mItemActionListener = new AttendeeItemView.ItemActionListener() {

        @Override
        public void onSuccess() {

            // Dereferences both adapters, so it relies on both pages having been instantiated.
            AttendeesPagerAdapter.this.mAttendeesAdapter.refresh();
            AttendeesPagerAdapter.this.mConnectionsAdapter.refresh();

        }

        @Override
        public void onError() {
            ToastUtil.showToastBottom(mContext, mContext.getResources().getString(R.string.ERROR_CHECK_CONNECTION));
        }

    };

    private View.OnClickListener attendeeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Get the clicked user
            final AttendeesListContainerView attendeesListContainerView = AttendeesPagerAdapter.this.getAttendeesListView();

            // The clicked row is mapped to its adapter position through page 0's RecyclerView, and
            // that index selects the user from mAttendeesAdapter.
            final int position = attendeesListContainerView.getChildAdapterPosition(view);
            PublicUser user = AttendeesPagerAdapter.this.mAttendeesAdapter.getItem(position);


            // The profile opens for GUIDE_ID before the selection listener runs.
            PublicProfileActivity.start(AttendeesPagerAdapter.this.mContext, user, GlobalsUtil.GUIDE_ID);

            if (AttendeesPagerAdapter.this.mItemSelectedListener != null) {
                AttendeesPagerAdapter.this.mItemSelectedListener.onItemSelected();
            }

        }

    };

    private View.OnClickListener connectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Get the clicked user
            final AttendeesConnectionListContainerView attendeesConnectionListContainerView = AttendeesPagerAdapter.this.getAttendeesConnectionListView();

            // Same lookup as for the attendee page, using page 1's view and mConnectionsAdapter.
            final int position = attendeesConnectionListContainerView.getChildAdapterPosition(view);
            PublicUser user = AttendeesPagerAdapter.this.mConnectionsAdapter.getItem(position);


            PublicProfileActivity.start(AttendeesPagerAdapter.this.mContext, user, GlobalsUtil.GUIDE_ID);

            if (AttendeesPagerAdapter.this.mItemSelectedListener != null) {
                AttendeesPagerAdapter.this.mItemSelectedListener.onItemSelected();
            }

        }

    };

    protected AttendeesPagerAdapter(Context context) {
        super(context);
        this.mContext = context;

        // Order matters: the first layout added becomes position 0, which instantiateItem and
        // getAttendeesListView treat as the attendee list.
        this.add(R.layout.view_attendees_list);
        this.add(R.layout.view_attendees_connection_list);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View result = super.instantiateItem(container, position);

        try {
            // A page whose view is not the expected container type causes a ClassCastException,
            // which is caught, and the page is returned without an adapter.
            if (position == 0) {
                AttendeesListContainerView attendeesListContainerView = (AttendeesListContainerView) result;

                this.mAttendeesAdapter = new AttendeesAdapter(this.mContext, this.attendeeClickListener);
                this.mAttendeesAdapter.setItemActionListener(this.mItemActionListener);
                // Loading starts before the adapter is attached to the container.
                this.mAttendeesAdapter.refresh();
                attendeesListContainerView.setAdapter(this.mAttendeesAdapter);

            } else if (position == 1) {
                AttendeesConnectionListContainerView attendeesConnectionListContainerView = (AttendeesConnectionListContainerView) result;

                this.mConnectionsAdapter = new AttendeesConnectionsAdapter(this.mContext, this.connectionClickListener);
                this.mConnectionsAdapter.setItemActionListener(this.mItemActionListener);
                this.mConnectionsAdapter.refresh();
                attendeesConnectionListContainerView.setAdapter(this.mConnectionsAdapter);

            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Any position other than 0 gets the connections title.
        return position == 0 ?
                mContext.getResources().getString(R.string.ALL) :
                mContext.getResources().getString(R.string.CONNECTIONS);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.mItemSelectedListener = itemSelectedListener;
    }

    protected void add(int layout) {
        this.addPage(new PageImpl(layout));
    }

    protected AttendeesListContainerView getAttendeesListView() {
        AttendeesListContainerView result = null;

        try {
            // Returns null when the page is missing, has no view yet, or is of the wrong type;
            // those exceptions are only printed.
            PageImpl page = (PageImpl) getItem(0);

            if (page != null && page.getView() != null) {
                result = (AttendeesListContainerView) page.getView();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected AttendeesConnectionListContainerView getAttendeesConnectionListView() {
        AttendeesConnectionListContainerView result = null;


        try {
            // Index 1 is the connection page because its layout was added second in the
            // constructor.
            PageImpl page = (PageImpl) getItem(1);

            if (page != null && page.getView() != null) {
                result = (AttendeesConnectionListContainerView) page.getView();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Called after a profile has been opened from either list.
     */
    public interface ItemSelectedListener {
        void onItemSelected();
    }
}
