/*
 * Sets up and launches a build that serves a single guide. The product identifier and guide id
 * come from app resources. initializeBuild loads the guide bundle and initializes GuideSet; when
 * no valid bundle exists, it copies one from assets and logs a bundled download event. launchApp
 * reads both the bundle and GuideSet, so initializeBuild must run before it. If the bundle is
 * invalid or the guide is absent from GuideSet, launchApp shows a long error toast instead of
 * opening a screen; in the second case it also deletes the product's bundle directory.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.PasswordSplashActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.InvalidGuideBundle;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class StandaloneBuild extends Build {

    private final int guideId;
    private final String productIdentifier;
    /**
     * Null until initializeBuild runs. Afterwards it holds whatever GuideBundleFactory returned,
     * which can still be an InvalidGuideBundle, so launchApp tests for that type.
     */
    private GuideBundle guideBundle;

    @Override
    public void initializeBuild() {
        guideBundle = getExistingOrCreateFromAssetsWrapper(productIdentifier, getContext());
        GuideSet.initialize(getContext());
    }

    @Override
    public void launchApp() {
        if (guideBundle instanceof InvalidGuideBundle) {
            // the bundle was invalid and could not be initialized
            showErrorMessage();
        } else {
            Guide guide = GuideSet.get().get(productIdentifier);
            if (guide == null) {
                // the guide is missing, so clear the bundle directory
                File file = GuideBundle.getGuideBundleRootDirectory(productIdentifier, getContext());
                // deleteQuietly swallows any failure, so the error toast is still shown even if
                // the directory could not be removed.
                FileUtils.deleteQuietly(file);

                showErrorMessage();
            } else {
                // startPasswordSplash returns true only when it actually opened the splash, so the
                // guide home opens directly only when the password splash is disabled.
                if (!startPasswordSplash()) {
                    startGuideHomeActivity(getContext(), guideId);
                }
            }
        }
    }

    public GuideBundle getGuideBundle() {
        return guideBundle;
    }

    /**
     * Initializes a new {@link com.sydato.android.controller.StandaloneBuild} object with the given {@link android.content.Context}.
     * @param context ex: for settings -- use app's context
     */
    public StandaloneBuild(Context context) {
        super(context);
        this.productIdentifier = context.getString(R.string.standalone_product_identifier);
        this.guideId = context.getResources().getInteger(R.integer.standalone_guide_id);
    }

    private boolean startPasswordSplash() {
        boolean passwordSplashWasStarted = false;
        if (isPasswordSplashEnabled(getContext())) {
            PasswordSplashActivity.start(getContext(), guideId);
            passwordSplashWasStarted = true;
        }
        return passwordSplashWasStarted;
    }

    private void showErrorMessage() {
        Toast.makeText(getContext(), R.string.STANDALONE_LAUNCH_FAILED, Toast.LENGTH_LONG).show();
    }

    private void trackBundledGuideDownload() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("GuideDownload")
                .addProperty("guide_id", guideId)
                .addProperty("download_method", "bundled")
                .addProperty("download_duration", "bundled")
                .addProperty("detail_view_presented", false)
                .addProperty("did_complete", true)
                .build());
    }
    
    /**
     * True only when all three conditions hold: the build is standalone, a password exists, and
     * the 'password_cleared' flag in the private 'splash' preferences is not true (an absent flag
     * counts as false).
     */
    public static boolean isPasswordSplashEnabled(Context context) {
        return isStandalone(context)
                && hasPassword(context) 
                && !context.getSharedPreferences("splash", Context.MODE_PRIVATE).getBoolean("password_cleared", false);
    }

    /**
     * Static so callers can open a guide's home screen without a StandaloneBuild instance; the
     * guide id reaches ContainerActivity as intent extras written by GuideParams.
     */
    public static void startGuideHomeActivity(Context context, int guideId) {
        Intent intent = new Intent(context, ContainerActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    /**
     * Uses the bundle GuideBundleFactory.get already has. Only when that is an InvalidGuideBundle
     * does it fall back to createFromAssets and record the bundled GuideDownload event, so the
     * event fires once per asset fallback. The fallback result is returned even if it is invalid
     * too.
     */
    private GuideBundle getExistingOrCreateFromAssetsWrapper(String productIdentifier, Context context) {
        GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, context);
        if (guideBundle instanceof InvalidGuideBundle) {
            guideBundle = GuideBundleFactory.createFromAssets(productIdentifier, context);
            trackBundledGuideDownload();
        }
        return guideBundle;
    }

}
