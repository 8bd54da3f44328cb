/*
 * Contract for a screen that lists public users: the caller supplies a title resource, an adapter
 * and a listener, all typed to the same PublicUser subtype T.
 */
package com.sydato.android.ui.view;

import com.sydato.android.controller.UserListener;
import com.sydato.android.model.PublicUser;
import com.sydato.android.ui.adapter.PublicUserAdapter;

/**
 * A titled list of public users filled from a PublicUserAdapter.
 */
public interface PublicUserListView<T extends PublicUser> {

    void setTitle(int titleResId);

    void setAdapter(PublicUserAdapter<T> adapter);

    void setUserListener(UserListener<T> listener);
}
