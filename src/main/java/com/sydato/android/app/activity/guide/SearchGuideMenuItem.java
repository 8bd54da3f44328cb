/*
 * Describes a search action-bar item and, when it is chosen, opens SearchableActivity for the
 * guide with guideId.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuItem;
import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Action bar search over the guide's sessions and places.
 */
public class SearchGuideMenuItem implements MenuItemDescriptor {
    private final Activity activity;
    private final long guideId;

    public SearchGuideMenuItem(Activity activity, long guideId) {
        this.activity = activity;
        this.guideId = guideId;
    }

    @Override
    public MenuItem getMenuItem() {
        // Shown in the bar only when there is room; otherwise it goes to the overflow.
        return new MenuItem(R.id.search, R.string.SEARCH, R.drawable.ic_actionbar_search, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM, true);
    }

    /**
     * SearchableActivity opens the guide by its product identifier ("prodIdent").
     */
    @Override
    public void action() {
        // The id is narrowed to int for the lookup. A guide that is not downloaded gives null, and
        // the tap then does nothing.
        final Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        if (guide != null) {
            final Intent intent = new Intent(activity, SearchableActivity.class);
            intent.putExtra("prodIdent", guide.getProductIdentifier());
            activity.startActivity(intent);
        }
    }
}
