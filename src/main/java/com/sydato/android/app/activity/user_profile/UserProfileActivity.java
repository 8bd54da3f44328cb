/*
 * Hosts the signed-in user's profile inside UserProfileContainerView, filled with the stored
 * current-user data, and opens on the tab named by the page extra, or on messages by default.
 * getConnectionIntent builds an intent that opens the activity on the connections tab. The search
 * menu item opens a separate search screen for whichever tab is showing, and the home button just
 * finishes the activity.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.persistence.CurrentUserState;

/**
 * The signed-in user's own profile with its messages and connections tabs, each searchable.
 */
public class UserProfileActivity extends ObservableActivity {
    /**
     * Intent extra that holds a ProfilePageAdapter page index.
     */
    private static final String KEY_PAGE = "page";

    private UserProfileContainerView mContainerView;

    public static Intent getConnectionIntent(Context context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(KEY_PAGE, ProfilePageAdapter.PAGE_CONNECTIONS);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mContainerView = (UserProfileContainerView) findViewById(R.id.userProfileContainer);
        mContainerView.setView(CurrentUserState.getInstance(this).getData());
        // The intent's page is applied only on first creation, so it is not set again when the
        // activity is re-created.
        if (savedInstanceState == null) {
            mContainerView.setPage(getIntent().getIntExtra(KEY_PAGE, ProfilePageAdapter.PAGE_MESSAGES));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.MY_PROFILE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added in code under the search_profile id that onOptionsItemSelected checks.
        MenuItem search = menu.add(Menu.NONE, R.id.search_profile, Menu.NONE, R.string.PROFILE_SEARCH);
        search.setIcon(R.drawable.ic_discovery_search);
        // Shown in the action bar when there is room, otherwise in the overflow menu.
        MenuItemCompat.setShowAsAction(search, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_profile) {
            // Searches the tab that is showing.
            if (mContainerView.getCurrentPage() == ProfilePageAdapter.PAGE_CONNECTIONS) {
                // The connection search receives the connections list as the tab currently shows
                // it.
                UserProfileConnectionSearchActivity.start(this, mContainerView.getAllConnections());
            } else {
                UserProfileMessageSearchActivity.start(this);
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
