/*
 * Creates the social sign-in providers (Facebook, Google, Twitter, LinkedIn), wraps each one whose
 * button exists in this layout in a BaseProviderView, and passes activity lifecycle events on to
 * the Facebook UiLifecycleHelper, the Google wrapper and the shared ActivityWrapper. initProviders
 * builds the providers lazily on the first call, whether that call comes from setListener or from
 * the activity's post-create callback. Later calls do nothing once providers exist. The resume,
 * pause, result, destroy and save callbacks dereference uiLifecycleHelper, googleProvider and
 * wrapper, so they depend on post-create having run initProviders first.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.UiLifecycleHelper;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.GoogleProviderWrapper;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.FacebookProvider;
import com.sydato.android.controller.LinkedInProvider;
import com.sydato.android.controller.TwitterProvider;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.ui.view.BaseProviderView;
import com.sydato.android.ui.view.Provider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the social login provider buttons and forwards the activity's
 * lifecycle events to the providers.
 */
public class ProviderContainerView extends LinearLayout {

    /**
     * A single ActivityWrapper is shared by the Google, Twitter and LinkedIn providers and is
     * marked destroyed when the activity is destroyed.
     */
    private WebViewBasedProvider.ActivityWrapper wrapper;
    private FacebookProvider facebookProvider;
    private GoogleProviderWrapper googleProvider;
    private TwitterProvider twitterProvider;
    private LinkedInProvider linkedInProvider;
    private UiLifecycleHelper uiLifecycleHelper;

    /**
     * The two lists are filled together by addProvider, so index i in one matches index i in the
     * other.
     */
    private final List<BaseProviderView> providerViews = new ArrayList<>();
    private final List<Provider> providers = new ArrayList<>();

    private ObservableActivity activity;

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the context is not an ObservableActivity, so the cast and
        // the registration are skipped and activity stays null.
        if (!isInEditMode()) {
            activity = (ObservableActivity) context;
            activity.activityObservable.register(activityObserver);
        }
    }

    /**
     * Finds the provider by name and returns silently if no provider has that name or if its
     * button is missing. Disabled buttons get their vendor tint and enabled ones get the secondary
     * icon color. For example, ("twitter", false) disables the Twitter button and tints it
     * vendor_twitter_primary. A registered name not among the four listed keeps the secondary
     * color either way.
     */
    public void setProviderViewEnabled(String provider, boolean enabled) {
        Provider currentProvider = findProvider(provider);
        if (currentProvider == null) return;

        ImageView imageView = (ImageView) findViewById(currentProvider.getButtonId());
        if (imageView == null) return;

        imageView.setEnabled(enabled);

        int color = R.color.app_bgd_icon_secondary;

        if (!enabled) {
            if ("twitter".equals(provider))
                color = R.color.vendor_twitter_primary;
            else if ("facebook".equals(provider))
                color = R.color.vendor_facebook_primary;
            else if ("linkedin".equals(provider))
                color = R.color.vendor_linkedin_primary;
            else if ("google".equals(provider))
                color = R.color.vendor_google_primary;
        }

        // SRC_IN paints the icon's visible pixels in the chosen color and keeps their alpha.
        imageView.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
    }

    public List<Provider> getProviders() {
        // Returns the internal list itself, so callers see the same instance that addProvider
        // fills.
        return providers;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);

        super.onDetachedFromWindow();

    }

    /**
     * Builds the providers if that has not happened yet, then attaches the same listener to every
     * wrapped button. Repeated calls only replace the listener.
     */
    public void setListener(LoginProviderViewListener providerViewListener) {
        initProviders();

        for (BaseProviderView providerView : providerViews) {
            providerView.setListener(providerViewListener);
        }
    }

    /**
     * An empty providerViews list marks the providers as not built. Returns true only on the call
     * that builds them. If none of the four buttons exists in the layout, the list stays empty and
     * each later call builds the providers again.
     */
    private boolean initProviders() {
        if (providerViews.isEmpty()) {
            wrapper = new WebViewBasedProvider.ActivityWrapper(activity);
            facebookProvider = new FacebookProvider(activity);
            // The helper comes from the Facebook provider and receives all lifecycle forwarding
            // done by the observer below.
            uiLifecycleHelper = facebookProvider.getUiLifecycleHelper();
            googleProvider = new GoogleProviderWrapper(Build.isNativeGooglePlusLogin(activity), activity, wrapper);

            twitterProvider = new TwitterProvider(wrapper);
            linkedInProvider = new LinkedInProvider(wrapper);

            // The order of these calls sets the order in both lists, and so which entry
            // findProvider meets first.
            addProvider(facebookProvider);
            addProvider(googleProvider);
            addProvider(twitterProvider);
            addProvider(linkedInProvider);
            return true;
        }

        return false;
    }

    private void addProvider(Provider provider) {
        // Buttons are looked up by id inside this container. A provider whose button is absent is
        // neither wrapped nor listed.
        View view = findViewById(provider.getButtonId());
        if (view != null) {
            BaseProviderView providerView = new BaseProviderView(provider, view);
            providerViews.add(providerView);
            providers.add(provider);
        }
    }

    /**
     * Linear search on getProvider(): returns the first match, or null when nothing matches. The
     * name argument must be non-null.
     */
    private Provider findProvider(String provider) {
        Provider currentProvider = null;

        for (Provider current : providers) {
            if (provider.equals(current.getProvider())) {
                currentProvider = current;
                break;
            }
        }

        return currentProvider;
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            // Builds the providers here in case setListener has not run yet, so uiLifecycleHelper
            // exists before onCreate is called on it.
            initProviders();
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
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
            // Each result goes to both the Facebook helper and the Google wrapper, whichever
            // provider started the request.
            googleProvider.onActivityResult(requestCode, resultCode, data);

            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onDestroy() {
            // The shared wrapper is flagged destroyed before the Facebook helper is torn down, so
            // the web-based providers holding it can tell the activity is gone.
            wrapper.setDestroyed(true);
            uiLifecycleHelper.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            uiLifecycleHelper.onSaveInstanceState(outState);
            super.onSaveInstanceState(outState);
        }
    };

}
