/*
 * Hosts a single TourFragment and copies this activity's extras to it through Util.transferExtras
 * before handing it over.
 */
package com.sydato.android.app.activity.tour;

import android.support.v4.app.Fragment;

import com.sydato.android.app.activity.SingleFragmentActivity;
import com.sydato.android.util.Util;

public class TourActivity extends SingleFragmentActivity {

    @Override protected Fragment makeFragment() {
        Fragment fragment = new TourFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }

}
