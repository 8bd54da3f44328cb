/*
 * Hosts a ChangePasswordFragment in a SingleFragmentActivity and titles the screen from the
 * CHANGE_PASSWORD string; the fragment gets no arguments.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ChangePasswordFragment;

public class ChangePasswordActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.CHANGE_PASSWORD));
    }

    @Override
    protected Fragment makeFragment() {
        return new ChangePasswordFragment();
    }
}
