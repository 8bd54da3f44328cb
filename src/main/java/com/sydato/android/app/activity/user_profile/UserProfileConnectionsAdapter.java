/*
 * Connections list adapter for the user profile screen. It reuses AttendeesConnectionsAdapter but
 * swaps in a profile-specific empty-state layout. refresh reloads the full data set in the
 * background through GetConnectionUsers and replaces the shown items when the load finishes.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesConnectionsAdapter;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;

import java.util.List;

public class UserProfileConnectionsAdapter extends AttendeesConnectionsAdapter {

    public UserProfileConnectionsAdapter(Context context, View.OnClickListener connectionClickListener) {
        super(context, connectionClickListener);
    }

    @Override
    @LayoutRes
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_connections_user_profile;
    }

    @Override
    public void refresh() {
        // execute() runs the load asynchronously, so the items stay as they are until
        // onPostExecute delivers the result.
        new GetConnectionUsers(mContext, false, null) {
            @Override
            protected void onPostExecute(List<ConnectionUser> connectionUsers) {
                // Update data source
                setAllItems(connectionUsers);
            }

            // If the load is cancelled, the current items are left untouched.
            @Override
            protected void onCancelled() {

            }
        }.execute();
    }
}
