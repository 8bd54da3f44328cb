/*
 * Shows the details of one message. onCreate inflates the message layout, opens a
 * GuidebookDatabase and puts a MessageFragment, given this activity's extras, into the fragment
 * container. It then turns on the action bar title and sets it to the message-details string.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.sydato.android.R;
import com.sydato.android.app.fragment.MessageFragment;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Util;

/**
 * A messaging detail view
 */
public class MessageActivity extends ModuleActivity {

    private GuidebookDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        db = new GuidebookDatabase(this);

        addFragment();

        initActionBar(getSupportActionBar());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(getString(R.string.MESSAGE_DETAILS));
    }

    private void addFragment() {
        FragmentManager fm = getSupportFragmentManager();

        MessageFragment fragment = new MessageFragment();
        // The extras are handed over before the transaction is committed, so they are in place
        // before the fragment is attached.
        Util.transferExtras(this, fragment);

        // replace removes whatever sits in the container. No existing fragment is looked up, so
        // each onCreate, including one after a configuration change, puts in a new
        // MessageFragment.
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

}
