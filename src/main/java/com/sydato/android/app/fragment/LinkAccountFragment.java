/*
 * Lists the sign-in providers the user has not linked yet, and finishes the host activity once one
 * of them is linked. onCreate builds one activity wrapper, the Facebook provider with its
 * lifecycle helper, and the Google wrapper. onCreateView then drops every provider whose account
 * type is already stored in the app database and hands the rest to LinkAccountFragmentView, which
 * reports back through onAccountLinked. Create, resume, pause, save, destroy and activity results
 * are forwarded to the Facebook helper, and activity results also go to the Google wrapper, so
 * their sign-in flows can finish after control returns from another activity.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.UiLifecycleHelper;
import com.sydato.android.ProviderAccountDao;
import com.sydato.android.R;
import com.sydato.android.app.GoogleProviderWrapper;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.FacebookProvider;
import com.sydato.android.controller.LinkedInProvider;
import com.sydato.android.controller.TwitterProvider;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.ui.view.LinkAccountFragmentView;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkAccountFragment extends Fragment implements LinkAccountFragmentView.Listener {
  private LinkAccountFragmentView view;
  private FacebookProvider facebookProvider;
  private UiLifecycleHelper uiLifecycleHelper;
  private WebViewBasedProvider.ActivityWrapper wrapper;
  private GoogleProviderWrapper googleProviderWrapper;

  @Override
  public void onAccountLinked() {
    // Linking one account closes the whole host activity, not just this fragment.
    getActivity().finish();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_linkaccount, container, false);

    // makeProviders uses facebookProvider and googleProviderWrapper, which onCreate sets up before
    // onCreateView runs.
    view = new LinkAccountFragmentView(makeProviders(), inflater, layout);
    view.setListener(this);

    return layout;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The wrapper is rebuilt on every onCreate. The null checks keep any Facebook and Google
    // providers this instance already holds.
    wrapper = new WebViewBasedProvider.ActivityWrapper(getActivity());
    if (facebookProvider == null) {
      facebookProvider = new FacebookProvider(this);
      uiLifecycleHelper = facebookProvider.getUiLifecycleHelper();
    }
    if (googleProviderWrapper == null) {
      googleProviderWrapper = new GoogleProviderWrapper(Build.isNativeGooglePlusLogin(getActivity()), this, wrapper);
    }


    // This call is unconditional, so uiLifecycleHelper must have been set by the block above,
    // either in this onCreate or in an earlier one.
    uiLifecycleHelper.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    uiLifecycleHelper.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    uiLifecycleHelper.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    uiLifecycleHelper.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    // Marks the shared wrapper as destroyed before teardown, and every provider built with that
    // wrapper can see the flag.
    wrapper.setDestroyed(true);
    uiLifecycleHelper.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    // Every result goes to both helpers, whatever the requestCode.
    googleProviderWrapper.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * Providers are listed in the fixed order Facebook, Twitter, LinkedIn, Google, and any type
   * already linked is skipped. For example, if the current types are ["twitter"], the list holds
   * Facebook, LinkedIn and Google. Twitter and LinkedIn are created new on each call, while
   * Facebook and Google reuse the instances from onCreate.
   */
  private List<Provider> makeProviders() {
    List<String> currentProviderTypes = getCurrentProviderTypes();
    List<Provider> providers = new ArrayList<Provider>();
    if (!currentProviderTypes.contains("facebook")) {
      providers.add(facebookProvider);
    }
    if (!currentProviderTypes.contains("twitter")) {
      providers.add(new TwitterProvider(wrapper));
    }
    if (!currentProviderTypes.contains("linkedin")) {
      providers.add(new LinkedInProvider(wrapper));
    }
    if (!currentProviderTypes.contains("google")) {
      providers.add(googleProviderWrapper);
    }
    return providers;
  }

  private List<String> getCurrentProviderTypes() {
    // Opens a new app database session on each call to read the stored provider accounts.
    ProviderAccountDao dao = new GuidebookDatabase(getActivity()).newAppSession().getProviderAccountDao();
    return AccountUtil.createCurrentAccountTypes(dao);
  }
}
