/*
 * Shows a searchable list of the user's connections in a separate screen. The caller's adapter
 * items go through the launch intent as a parcelable list. onCreate puts them into a search
 * adapter, and each keystroke, via search, filters that adapter. A ConnectionChangedEvent arriving
 * while the screen is alive reloads the list. Tapping a row opens that user's public profile.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.PublicUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserProfileConnectionSearchActivity extends UserProfileSearchActivity {

    /**
     * Intent extra key shared by start, which writes the list, and onCreate, which reads it back.
     */
    public static final String CONNECTION_USERS = "connectionUsers";

    private UserProfileSearchConnectionsAdapter connectionsAdapter;

    /**
     * The clicked row view is mapped back to its adapter position, and the PublicUser at that
     * position is opened.
     */
    private View.OnClickListener connectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = mConversationListScreenView.getConversationsView().getChildAdapterPosition(v);
            PublicUser user = connectionsAdapter.getItem(position);

            PublicProfileActivity.start(UserProfileConnectionSearchActivity.this, user, 0L);
        }
    };

    /**
     * Only items whose payload is a ConnectionUser survive the conversion, so the list must be
     * parcelable as ConnectionUser before it can go into the intent.
     */
    public static void start(Context context, List<AttendeeAdapterItem> allItems) {
        Intent intent = new Intent(context, UserProfileConnectionSearchActivity.class);
        intent.putParcelableArrayListExtra(CONNECTION_USERS, convertToArrayList(allItems));
        context.startActivity(intent);
    }

    /**
     * Delivered on the main thread by EventBus between register in onCreate and unregister in
     * onDestroy, so the adapter already exists here.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        connectionsAdapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the layout and assigns mSearchEditText and
        // mConversationListScreenView, so it has to run before they are used below.
        super.onCreate(savedInstanceState);


        mSearchEditText.setHint(R.string.SEARCH_CONNECTIONS);

        connectionsAdapter = new UserProfileSearchConnectionsAdapter(this, connectionClickListener);
        List<ConnectionUser> connectionUsers = getIntent().getParcelableArrayListExtra(CONNECTION_USERS);
        connectionsAdapter.setAllItems(connectionUsers);
        mConversationListScreenView.getConversationsView().setAdapter(connectionsAdapter);
        mConversationListScreenView.getConversationsView().addItemDecoration(connectionsAdapter.getHeaderDecor());
        // Registration comes after connectionsAdapter is assigned, so an early
        // ConnectionChangedEvent cannot reach a null adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void search(String searchTerm) {
        connectionsAdapter.search(searchTerm);
    }

    /**
     * A null input gives an empty list. Otherwise null items and items whose object is not a
     * ConnectionUser are dropped: for example, [header, connection A, null, connection B] becomes
     * [A, B].
     */
    private static ArrayList<ConnectionUser> convertToArrayList(List<AttendeeAdapterItem> allItems) {
        ArrayList<ConnectionUser> list;
        if (allItems == null || !(allItems instanceof ArrayList)) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();

            for (AttendeeAdapterItem item : allItems) {
                if (item != null && item.getObject() instanceof ConnectionUser) {
                    list.add((ConnectionUser) item.getObject());
                }
            }
        }
        return list;
    }
}
