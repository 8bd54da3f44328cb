/*
 * Shows an InboxFragment that receives the activity's extras, and titles the action bar with the
 * inbox's name. The name is read from the guide's database using the inbox id in the "i" extra.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.sydato.android.app.fragment.InboxFragment;
import com.sydato.android.persistence.GuidebookDBAdapter;
import com.sydato.android.util.Util;

public class InboxActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment inboxFragment = new InboxFragment();
        Util.transferExtras(this, inboxFragment);
        return inboxFragment;
    }

    @Override
    protected void initActionBar() {
        ActionBar bar = getSupportActionBar();

        String inboxTitle = getInboxName();
        enableTitle(inboxTitle, bar);
    }

    private void enableTitle(String inboxName, ActionBar bar) {
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(inboxName);
    }

    private String getInboxName() {
        GuidebookDBAdapter dbAdapter = new GuidebookDBAdapter(this, getGuide().getProductIdentifier());
        dbAdapter.open();

        // The adapter is opened first because the name is read from its database.
        return dbAdapter.getInboxName(getInboxId());
    }

    /**
     * The id must arrive as a String extra, for example "12" gives 12. A missing key throws a
     * RuntimeException. A non-numeric string, or a value of another type, makes parseInt throw
     * NumberFormatException, since Bundle.getString returns null for non-String values.
     */
    private int getInboxId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("i")) {
            return Integer.parseInt(extras.getString("i"));
        }

        throw new RuntimeException("No inbox provided");
    }
}
