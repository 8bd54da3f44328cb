/*
 * Connections adapter for the search screen. It inherits loading and refresh, and shows a
 * no-results layout in place of the profile's empty-connections view when nothing matches.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.sydato.android.R;

public class UserProfileSearchConnectionsAdapter extends UserProfileConnectionsAdapter {

    public UserProfileSearchConnectionsAdapter(Context context, View.OnClickListener connectionClickListener) {
        super(context, connectionClickListener);
    }

    @Override
    @LayoutRes
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_no_search_results;
    }
}
