/*
 * Abstract sign-in screen whose content is an AuthenticationWebView from a layout chosen by a
 * subclass through getLayout(). onCreateView finds the view with id content, gives it the current
 * state and this fragment, then hands it to setUpView.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.ui.view.AuthenticationWebView;

public abstract class WebViewSignInFragment extends SignInFragment {

    protected static final String TAG = "WebViewSignInFragment";

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    protected abstract int getLayout();

    private AuthenticationWebView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);

        this.view = (AuthenticationWebView) view.findViewById(R.id.content);
        this.view.setState(getState());
        this.view.setFragment(this);
        setUpView(this.view);

        return view;
    }

}
