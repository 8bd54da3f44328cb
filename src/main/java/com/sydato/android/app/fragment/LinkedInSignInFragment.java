/*
 * Shows a WebViewSignInFragment with the LinkedIn layout. add puts the url and state into the
 * arguments and shows the fragment under the tag "WebViewSignInFragment".
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

public class LinkedInSignInFragment extends WebViewSignInFragment {

  public static LinkedInSignInFragment add(String url, FragmentManager fm, String state) {
    LinkedInSignInFragment fragment = new LinkedInSignInFragment();

    Bundle arguments = new Bundle();
    arguments.putString("url", url);
    arguments.putString("state", state);
    fragment.setArguments(arguments);

    fragment.show(fm, "WebViewSignInFragment");
    return fragment;
  }

  @Override
  protected int getLayout() {
    return R.layout.activity_linkedin_login;
  }
}
