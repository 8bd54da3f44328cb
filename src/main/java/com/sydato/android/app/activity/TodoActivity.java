package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.fragment.TodoFragment;

public class TodoActivity extends ModuleNoSpinnerActivity {

    private TodoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFragment();
        showTitle(getIntent().getExtras());
    }

    public void addFragment() {
        // A fragment restored after recreation is found here and reused, so its arguments are
        // built only the first time.
        fragment = (TodoFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new TodoFragment();

            // The fragment's arguments start as a copy of the intent extras, plus the guide's
            // product identifier when a guide is loaded. guideId is stored as a String.
            Bundle bundle = new Bundle(getIntent().getExtras());
            if (getGuide() != null) {
                bundle.putString("prodIdent", getGuide().getProductIdentifier());
                bundle.putString("guideId", String.valueOf(getGuide().getGuideId()));
            }

            fragment.setArguments(bundle);
            fragment.setRetainInstance(true);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }

    }

    private void showTitle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("title")) {
            // No null check on the action bar here, so a title extra needs an activity that has
            // one.
            getSupportActionBar().setTitle(bundle.getString("title"));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

}
