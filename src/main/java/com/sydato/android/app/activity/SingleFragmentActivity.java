/*
 * Base activity that hosts one fragment from makeFragment in R.id.container. onCreate sets the
 * layout from getLayout, adds the fragment only when the container is empty, shows a title from
 * the "title" extra if present and turns on the up arrow. Pressing up finishes the activity unless
 * a subclass overrides onHomeButton.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.ActionBarUtil;

public abstract class SingleFragmentActivity extends ObservableActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any layout returned by getLayout must contain R.id.container, which ensureFragment looks
        // up next.
        setContentView(getLayout());
        ensureFragment();
        showTitle();
        setHomeAsUpIndicator();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == android.R.id.home
            ? onHomeButton()
            : super.onOptionsItemSelected(item);
    }

    protected boolean onHomeButton() {
        finish();
        return true;
    }

    protected int getLayout() {
        return R.layout.activity_frame;
    }

    private void ensureFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the framework restores the earlier fragment into the container, so this
        // check keeps a second copy from being added.
        if (!isFragmentAdded(fm)) {
            addFragment(fm);
        }
    }

    private boolean isFragmentAdded(FragmentManager fm) {
        return fm.findFragmentById(R.id.container) != null;
    }

    private void addFragment(FragmentManager fm) {
        Fragment fragment = makeFragment();
        fm.beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected void setHomeAsUpIndicator() {
        if (getSupportActionBar() != null) {
            // Hides the app icon, shows the up arrow and sets its tinted back icon through
            // ActionBarUtil.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }

    private void showTitle() {
        // The title is set only when both the extra and an action bar exist.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("title")
                && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        }
    }

    protected abstract Fragment makeFragment();

}
