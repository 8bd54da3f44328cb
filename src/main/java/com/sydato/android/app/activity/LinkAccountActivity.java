/*
 * Hosts a LinkAccountFragment under a "link account" title with the home icon hidden, and is
 * opened from a fragment through start().
 */
package com.sydato.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.fragment.LinkAccountFragment;

public class LinkAccountActivity extends SingleFragmentActivity {
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), LinkAccountActivity.class);
        // Started through the fragment rather than its activity, and no result is requested.
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle(R.string.LINK_ACCOUNT);
    }

    @Override
    protected Fragment makeFragment() {
        return new LinkAccountFragment();
    }
}
