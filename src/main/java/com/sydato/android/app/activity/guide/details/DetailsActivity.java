/*
 * Base screen for one details item; subclasses pass a type code, which the tracking treats as an
 * event for 1 and a point of interest otherwise. onCreate builds a DetailsContext from the guide
 * and item ids in the extras, then picks theme, toolbar, title and icon colours by whether the
 * item has a cover image: with one, light icons and the item's own title; without, primary-tinted
 * icons and a generic "Details" title. ActionBarChangeEvents received through EventBus while the
 * window is attached switch the icons between those two styles. Notes and share menu entries are
 * added, and a page view is tracked only on a fresh start.
 */
package com.sydato.android.app.activity.guide.details;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.ModuleActivity;
import com.sydato.android.app.activity.guide.NotesMenuItem;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.messaging.event.ActionBarChangeEvent;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.MenuUtil;

import de.greenrobot.event.EventBus;

public abstract class DetailsActivity extends ModuleActivity {

    private Toolbar mToolbar;
    private DetailsContext mContext;
    private final int mType;
    private Menu mMenu;

    /**
     * A visible event selects the primary-tinted icons; any other visibility brings back the light
     * ones.
     */
    public void onEventMainThread(ActionBarChangeEvent event) {
        if (event.getVisibility() == View.VISIBLE) {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close, R.color.navbar_icon_primary);
            ActionBarUtil.setOverflowIcon(mContext, mToolbar, R.drawable.ic_actionbar_overflow_light, R.color.navbar_icon_primary);
            setMenuIcons(R.drawable.ic_actionbar_note, R.drawable.ic_actionbar_share, R.color.navbar_icon_primary);
        } else {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close_light);
            ActionBarUtil.setOverflowIcon(mContext, mToolbar, R.drawable.ic_actionbar_overflow_light);
            setMenuIcons(R.drawable.ic_actionbar_note_light, R.drawable.ic_actionbar_share_light);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so events are received only while the window
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is stored so later bar-change events can recolour its icons; until this runs,
        // setMenuIcons does nothing.
        mMenu = menu;

        // Change menu item icons back to their intended color
        if (hasCoverImage()) {
            setMenuIcons(R.drawable.ic_actionbar_note_light, R.drawable.ic_actionbar_share_light);
        } else {
            setMenuIcons(R.drawable.ic_actionbar_note, R.drawable.ic_actionbar_share, R.color.navbar_icon_primary);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context must exist before any hasCoverImage call, since that reads the context's
        // image.
        mContext = DetailsLayout.getContext(this, mType, getGuideFromExtras().getGuideId(), getIdFromExtras());

        // setTheme runs before setContentView so that the chosen theme applies when the layout is
        // inflated.
        if(hasCoverImage()){
            setTheme(R.style.Theme_Guidebook_UsesToolbar_TransparentToolbarIconTint);
        }else{
            setTheme(R.style.Theme_Guidebook);
        }

        View view = DetailsLayout.inflate(mContext, getLayoutInflater(), (ViewGroup) getWindow().getDecorView(), R.layout.activity_details);
        setContentView(view);

        mToolbar = ((Toolbar) view.findViewById(R.id.toolbar));

        // Only with a cover image is the layout's toolbar made the action bar; without one, the
        // calls below use the action bar the activity already has.
        if(hasCoverImage()) {
            setSupportActionBar(mToolbar);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if(hasCoverImage()){
            setTitle(mContext.getTitle());
        }else{
            setTitle(mContext.getString(R.string.DETAILS));
        }

        // Notes goes at menu position 0 and share at position 1.
        NotesMenuItem.addIfHasNotes(this, view, guideId, menuObservable, 0, R.drawable.ic_actionbar_note);
        DetailsLayout.addShareButton(this, view, guideId, menuObservable, 1);

        // A saved state means the activity is being recreated, so the page view is not counted
        // again.
        if (savedInstanceState == null) {
            trackPageView();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sets the same icon pairs that bar-change events switch between, matching the start state
        // to the cover image.
        if(hasCoverImage()){
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close_light);
            ActionBarUtil.setOverflowIcon(mContext, mToolbar, R.drawable.ic_actionbar_overflow_light);
        }else{
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_close, R.color.navbar_icon_primary);
            ActionBarUtil.setOverflowIcon(mContext, mToolbar, R.drawable.ic_actionbar_overflow_light, R.color.navbar_icon_primary);
        }
    }

    protected DetailsActivity(int type) {
        mType = type;
    }

    /**
     * Example: type 2 with a "category" extra of "12" gives event POIView with poi_id, guide_id
     * and poi_category_id 12; type 1 gives EventView with event_id and no category.
     */
    private void trackPageView() {

        // Type 1 is an event, type 2 a point of interest
        String view;
        if (mType == 1) {
            view = "EventView";
        } else {
            view = "POIView";
        }

        String idName;
        if (mType == 1) {
            idName = "event_id";
        } else {
            idName = "poi_id";
        }

        TrackerEvent trackerEvent = new TrackerEventBuilder()
                .setEvent(view)
                .addProperty(idName, id)
                .addProperty("guide_id", guideId).build();

        // The category is added only for points of interest and only when the extra is present and
        // non-empty.
        if (getIntent() != null && mType == 2) {
            String poiCategory = getIntent().getStringExtra("category");
            if (!TextUtils.isEmpty(poiCategory)) {
                trackerEvent.addProperty("poi_category_id", poiCategory);
            }
        }

        AnalyticsTrackerUtil.trackEvent(trackerEvent, GlobalsUtil.GUIDE_OWNER_ID);
    }

    private boolean hasCoverImage(){

        return !TextUtils.isEmpty(mContext.getImage());
    }

    private void setMenuIcons(int notesIconId, int shareIconId) {
        setMenuIcons(notesIconId, shareIconId, -1);
    }

    /**
     * Menu items are matched by their literal titles "Notes" and "Share"; other items are left
     * alone. A colorId of -1 means no tint is applied.
     */
    private void setMenuIcons(int notesIconId, int shareIconId, int colorId) {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                if (mMenu.getItem(i).getTitle().equals("Notes")) {
                    MenuUtil.setIcon(mContext, mMenu.getItem(i), notesIconId);
                } else if (mMenu.getItem(i).getTitle().equals("Share")) {
                    MenuUtil.setIcon(mContext, mMenu.getItem(i), shareIconId);
                }
            }

            // Optional tinting
            if (colorId != -1) {
                MenuUtil.tintAllIcons(mContext, mMenu, colorId);
            }
        }
    }
}
