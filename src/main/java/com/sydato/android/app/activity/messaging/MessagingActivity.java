/*
 * Single-fragment activity that hosts MessagingFragment and passes its own intent extras on to
 * that fragment.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.util.Util;

public class MessagingActivity extends SingleFragmentActivity {

    /**
     * Starts the activity with no extras, so on this path the fragment receives none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessagingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new MessagingFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

    /**
     * The home item closes the activity; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }
}
