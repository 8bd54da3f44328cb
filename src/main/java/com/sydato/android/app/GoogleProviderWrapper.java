/*
 * Adapts Google sign-in to the Provider interface by choosing once, in the constructor, between a
 * native provider and a web-view-based one, and then forwarding every call to that choice. Native
 * is used only when the caller asks for it and Play Services is available; otherwise the web
 * provider is built. Only one of the two provider fields is ever assigned and the other stays
 * null, so useNative decides which one each method dereferences. Activity results reach only the
 * native provider.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sydato.android.controller.GoogleNativeProvider;
import com.sydato.android.controller.GoogleWebProvider;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.Util;

public class GoogleProviderWrapper implements Provider {

    /**
     * Final and set once per constructor; every method branches on it, so it must stay in step
     * with whichever provider field is non-null.
     */
    private final boolean useNative;
    GoogleNativeProvider nativeProvider;
    GoogleWebProvider webProvider;

    public GoogleProviderWrapper(boolean useNative, Fragment fragment, WebViewBasedProvider.ActivityWrapper activity) {
        // A native request with Play Services unavailable falls back to the web provider, checked
        // against the fragment's host activity.
        this.useNative = useNative && Util.isGooglePlayServicesAvailable(fragment.getActivity());
        if (this.useNative) {
            nativeProvider = new GoogleNativeProvider(fragment);
        }
        else {
            webProvider = new GoogleWebProvider(activity);
        }
    }

    /**
     * Same selection as the fragment constructor, but it checks and builds from a plain Activity.
     */
    public GoogleProviderWrapper(boolean useNative, Activity activity, WebViewBasedProvider.ActivityWrapper wrappedActivity) {
        this.useNative = useNative && Util.isGooglePlayServicesAvailable(activity);
        if (this.useNative) {
            nativeProvider = new GoogleNativeProvider(activity);
        }
        else {
            webProvider = new GoogleWebProvider(wrappedActivity);
        }
    }

    @Override
    public String getTitle() {
        return useNative ? nativeProvider.getTitle() : webProvider.getTitle();
    }

    @Override
    public String getProvider() {
        return useNative ? nativeProvider.getProvider() : webProvider.getProvider();
    }

    @Override
    public int getButtonId() {
        return useNative ? nativeProvider.getButtonId() : webProvider.getButtonId();
    }

    @Override
    public void setIcon(ImageView imageView) {
        if (useNative) {
            nativeProvider.setIcon(imageView);
        }
        else {
            webProvider.setIcon(imageView);
        }
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        if (useNative) {
            nativeProvider.getCredentials(listener);
        }
        else {
            webProvider.getCredentials(listener);
        }
    }

    @Override
    public String getDescriptionString(Context context) {
        return useNative ? nativeProvider.getDescriptionString(context) : webProvider.getDescriptionString(context);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (useNative) nativeProvider.onActivityResult(requestCode, resultCode, intent);
    }

}
