/*
 * Hosts a single CalendarFragment whose arguments are this activity's intent extras, passed as
 * they are and null when the intent carries none.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.CalendarFragment;

public class CalendarActivity extends SingleFragmentActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected Fragment makeFragment() {
        final CalendarFragment fragment = new CalendarFragment();

        final Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras);

        return fragment;
    }

}
