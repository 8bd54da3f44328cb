/*
 * Single-fragment browser screen. makeFragment gives WebFragment a copy of the extras completed by
 * makeArguments, which other code can also call to build the same arguments.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.WebFragment;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * In-app browser: shows the "dataSource" url, or a file of the guide's bundle, in a WebFragment.
 * It is also opened from outside any guide (About, terms, password splash), so it needs no guide.
 */
public class WebActivity extends SingleFragmentActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new WebFragment();
        fragment.setArguments(makeArguments(getIntent().getExtras()));
        return fragment;
    }

    /**
     * The extras plus "prodIdent", which WebFragment needs to find bundle files: taken from
     * "productIdentifier" or else from the downloaded guide with the "guideId" extra.
     */
    public static Bundle makeArguments(Bundle extras) {
        Bundle arguments = extras == null ? new Bundle() : new Bundle(extras);
        // An existing "prodIdent" wins, then "productIdentifier", then a lookup by "guideId". With
        // only guideId 5 set and that guide downloaded, its product identifier is added.
        if (arguments.getString("prodIdent") == null) {
            String prodIdent = arguments.getString("productIdentifier");
            if (prodIdent == null) {
                Guide guide = GuideSet.get().getDownloadedWithId(arguments.getInt("guideId", -1));
                prodIdent = guide == null ? null : guide.getProductIdentifier();
            }
            // When nothing is found the key stays unset rather than being stored as null.
            if (prodIdent != null) {
                arguments.putString("prodIdent", prodIdent);
            }
        }
        return arguments;
    }
}
