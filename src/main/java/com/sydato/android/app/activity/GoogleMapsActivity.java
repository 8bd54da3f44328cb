/*
 * Shows a GoogleMapsFragment that receives this activity's extras, with the action bar titled from
 * the guide's menu item whose purpose is "Google Maps". When no such menu item exists, the title
 * falls back to the "title" intent extra.
 */
package com.sydato.android.app.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.sydato.android.app.fragment.GoogleMapsFragment;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.util.Util;

public class GoogleMapsActivity extends SingleFragmentModuleActivity {
    @Override
    protected Fragment makeFragment() {
        final Fragment mapFragment = new GoogleMapsFragment();
        Util.transferExtras(this, mapFragment);
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        // The title is read from the guide database before the fragment is returned.
        actionBar.setTitle(getModuleName());
        
        return mapFragment;
    }

    private String getModuleName() {
        final GuideMenuItemDao dao = getGuide().getDatabase(this).getSession().getGuideMenuItemDao();
        // Matching uses the fixed purpose text, so the shown title is whatever display name that
        // menu item carries.
        final GuideMenuItem menuItem = dao.queryBuilder().where(GuideMenuItemDao.Properties.Purpose.eq("Google Maps")).unique();
        if (menuItem == null) {
            return getIntent().getStringExtra("title");
        } else {
            return menuItem.getName();
        }
    }
}
