/*
 * Opens Google's sign-in page in a dialog. add builds the "url" and "state" arguments and shows
 * the fragment, and the base class does the rest with the layout returned here.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

/**
 * Google's OAuth 2 sign-in page in a dialog, for the web Google provider.
 */
public class GoogleSignInFragment extends WebViewSignInFragment {

    /**
     * Shows the dialog at once under the inherited TAG and returns it, so the caller can attach a
     * listener.
     */
    public static GoogleSignInFragment add(String url, FragmentManager fm, String state) {
        GoogleSignInFragment fragment = new GoogleSignInFragment();

        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("state", state);
        fragment.setArguments(arguments);

        fragment.show(fm, TAG);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_google_login;
    }
}
