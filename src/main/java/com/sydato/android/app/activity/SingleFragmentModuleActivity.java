/*
 * Same single-fragment pattern on ModuleActivity, using the fixed activity_guide layout: onCreate
 * adds the makeFragment result to R.id.container only if the container is empty, then calls
 * initActionBar, an empty hook for subclasses.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

public abstract class SingleFragmentModuleActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ensureFragment();
        initActionBar();
    }

    private void ensureFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Skips adding when a fragment restored after recreation already fills the container.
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

    protected void initActionBar() {}

    protected abstract Fragment makeFragment();

}
