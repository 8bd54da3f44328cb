/*
 * Shows the Twitter sign-in screen as a dialog fragment, with the URL to open passed in its
 * arguments. The layout's content view is handed to the SignInFragment superclass through
 * setUpView.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.ui.view.TwitterAuthenticationView;

public class TwitterSignInFragment extends SignInFragment {

    protected static final String TWITTER_FRAGMENT_TAG = "TWITTER";
    private TwitterAuthenticationView view;

    /**
     * The fragment is created, given the URL under the "url" key, and shown under the same tag
     * that getFragmentTag returns.
     */
    public static TwitterSignInFragment add(String url, FragmentManager manager) {
        TwitterSignInFragment fragment = new TwitterSignInFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.show(manager, TWITTER_FRAGMENT_TAG);
        return fragment;
    }

    @Override public String getFragmentTag() {
        return TWITTER_FRAGMENT_TAG;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.activity_twitter_login, container, false);
        // The view with id content must be a TwitterAuthenticationView, or this cast throws.
        view = (TwitterAuthenticationView) dialogView.findViewById(R.id.content);
        setUpView(view);
        return dialogView;
    }
}
