/*
 * Notes module screen. start launches it with the guide id packed as GuideParams extras. onCreate
 * reuses the NotesFragment already in the container, or creates one with the intent extras as
 * arguments. It then titles the action bar from a "title" extra, or with the Notes string when
 * there is none.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.fragment.NotesFragment;
import com.sydato.android.model.GuideParams;

/**
 * Activity for Notes
 */
public class NotesActivity extends ModuleNoSpinnerActivity {

    private NotesFragment fragment;

    public static void start(Context context, int guideId) {
        Intent intent = new Intent(context, NotesActivity.class);
        // NEW_TASK lets start be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        new GuideParams(guideId).setAsExtras(intent);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOrAddFragment();

        showTitle(getIntent().getExtras());
    }

    private void getOrAddFragment() {
        // After a configuration change the retained fragment is still in the container, so it is
        // found here and no second one is added.
        fragment = (NotesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new NotesFragment();
            fragment.setRetainInstance(true);
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    private void showTitle(Bundle extras) {
        // With no extras at all, the title is left untouched and the title display is not turned
        // on.
        if (extras != null) {
            if (extras.containsKey("title")) {
                getSupportActionBar().setTitle(extras.getString("title"));
            } else {
                getSupportActionBar().setTitle(getString(R.string.NOTES));
            }

            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Returns the application context, not this activity.
     */
    public Context getContext() {
        return getApplicationContext();
    }
}
