/*
 * Base for module screens. Nav applies the screen transition on create and on resume, and sets up
 * the action bar once creation has finished.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.app.activity.guide.Nav;

/**
 * Activity for modules
 */
public class ModuleActivity extends GuideActivity {

    /**
     * True only until the first onResume, so Nav can tell the resume that follows creation from
     * later ones.
     */
    private boolean creating = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Nav.setTransitionOnCreate(this, creating);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Nav.setUpActionBar(this);
    }

    @Override
    protected void onResume() {
        Nav.setTransitionOnResume(this, creating);
        creating = false;

        super.onResume();
    }

}
