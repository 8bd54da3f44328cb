/*
 * Guide screen for one item, identified by the "id" extra, which adds search, update and sync menu
 * items and a close-style action bar. The creating flag separates the first onCreate/onResume pair
 * from later resumes, so Nav picks the opening transition versus the returning one. The home
 * button finishes the screen and returns to the guide's container.
 */
package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.view.MenuItem;

import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.squareup.picasso.Target;

public class ModuleActivity extends GuideActivity {
    private boolean creating = true;
    public long id;

    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Nav.setTransitionOnCreate(this, creating);
        super.onCreate(savedInstanceState);

        id = getIdFromExtras();

        // Must come after super.onCreate, which sets the guideId these items are built with.
        MenuItems.add(
                new SearchGuideMenuItem(this, guideId),
                new UpdateGuideMenuItem(this, guideId),
                new MysSyncMenuItem(this, guideId)
        ).to(menuObservable);
    }

    protected long getIdFromExtras() {
        return Util.getLong(getIntent(), "id");
    }

    @Override
    protected void onResume() {
        Nav.setTransitionOnResume(this, creating);

        // Cleared after the first resume, so every later resume of this instance uses the
        // slide-right transition.
        creating = false;

        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Nav.setUpActionBar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            finish();
            ContainerActivity.goHome(this, guideId);

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
