/*
 * Opens the download details screen for a redeem code. Validation requires the host "redeem" and a
 * "code" query parameter, and the code's value becomes the launch object passed to the download
 * screen.
 */
package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;

public class RedeemUriLauncher extends InternalUriLauncher<String> {

    public RedeemUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected Intent getBaseIntent(String guideCode, Context context) {
        return DownloadDetailsActivity.makeIntent(guideCode, context);
    }

    @Override
    protected String parseLaunchObject(String uriString, Context context) {
        // Returns the first "code" value. After validation it is never null, but it may be empty.
        return Uri.parse(uriString).getQueryParameter("code");
    }

    @Override
    public void validateInternal(String uriString, Context context) {
        super.validateInternal(uriString, context);

        final Uri uri = Uri.parse(uriString);
        assertValidHost("redeem", uri.getHost());
        assertHasCode(uri);
    }

    public static void assertHasCode(final Uri uri) {
        // Only absence fails; an empty value such as "code=" passes.
        if (uri.getQueryParameter("code") == null) {
            throw new ValidationException("No code parameter provided.");
        }
    }
}
