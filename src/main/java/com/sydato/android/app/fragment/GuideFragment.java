/*
 * Base for module screens that read one guide's database. onCreate takes the guide's DaoSession,
 * and onActivityCreated calls init once the view exists. A subclass that returns a Shareable gets
 * a share item in the menu that sends it through Sharer.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.controller.Sharer;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.persistence.Persistence;

/**
 * Module screen working on one guide's database: the guide's shared session is set in onCreate, and
 * init(guide) runs once the view exists. A screen offering getShareable gets a share action.
 */
public abstract class GuideFragment extends ModuleFragment {

    /**
     * Shared session for this guide's id, looked up in onCreate. The guide must be resolvable by
     * then.
     */
    protected DaoSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = Persistence.GUIDE_SESSION.get(getGuide().getGuideId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getGuide());
    }

    /**
     * Called after the view is created; getView() is available.
     */
    protected void init(com.sydato.android.util.Guide guide) {
    }

    protected Sharer.Shareable getShareable() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // getShareable is asked each time the menu is built, so subclasses whose content changes
        // must invalidate the menu to show or hide sharing. The findItem check prevents a
        // duplicate item.
        if (getShareable() != null && menu.findItem(R.id.share) == null) {
            menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.SHARE)
                    .setIcon(R.drawable.ic_action_share)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Shareable is fetched again on tap, so it reflects the content at that moment.
        if (item.getItemId() == R.id.share) {
            Sharer.Shareable shareable = getShareable();
            if (shareable != null) {
                new Sharer(getActivity()).share(shareable);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
