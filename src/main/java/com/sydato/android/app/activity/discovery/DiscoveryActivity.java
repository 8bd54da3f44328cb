/*
 * Hosts the discovery screen and routes the first-launch flow. onCreate inflates the view and
 * applies any redeem-mode extras. In a normal build on first launch it also starts the
 * deferred-download check, whose callback then opens the download details or falls back to
 * onboarding. Redeem-mode extras are also applied from onNewIntent, switching the view to code
 * entry for a guide.
 */
package com.sydato.android.app.activity.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.Util;

public class DiscoveryActivity extends ObservableActivity implements SignInProvider, DeferredDownloadHelper.DeferredDownloadListener {
    private static final String GUIDE_ID = "guideId";
    private static final String REDEEM_MODE = "REDEEM_MODE";
    private static final int REQUEST_CODE_ONBOARDING = 10;

    private DiscoveryView view;
    private DeferredDownloadHelper deferredDownloadHelper;

    public static void start(final Context context) {
        AppStateUtil.onMyGuides(context);

        final Intent intent = new Intent(context, DiscoveryActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so callers must pass one. The extras make
     * extractIntentExtras switch the new screen into code entry.
     */
    public static void startRedeemMode(final Context context, final int guideId) {
        final Intent intent = new Intent(context, DiscoveryActivity.class);
        intent.putExtra(REDEEM_MODE, true);
        intent.putExtra(GUIDE_ID, guideId);

        final Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_from_bottom, R.anim.hold).toBundle();
        ActivityCompat.startActivity((Activity) context, intent, bundle);
    }

    @Override
    public void onBackPressed() {
        // Each deactivate call reports whether it closed something. Only the first active mode
        // among scan, search and code is closed per press, and the activity goes back only when
        // none was active.
        if (view.deactivateScan()) {
            // noop
        } else if (view.deactivateSearch()) {
            // noop
        } else if (view.deactivateCode()) {
            // noop
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getSignInText() {
            String appName = Build.getAppNameInSentence(this);

        return getResources().getString(R.string.NETWORK_WITH_OTHERS_ON, appName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_discovery);
        view = (DiscoveryView) findViewById(R.id.container);
        extractIntentExtras(getIntent());

        final CurrentUserState currentUserState = CurrentUserState.getInstance(getApplicationContext());
        final CurrentUser currentUser = currentUserState.getData();
        if (currentUser != null && (TextUtils.isEmpty(currentUser.getId()) || (TextUtils.isEmpty(currentUser.getIdLegacy())))) {
            // Sign out a stored user whose id or legacy id is missing
            AccountUtil.setUserSignedOut(getApplicationContext());
        }

        // Otherwise deferredDownloadHelper stays null and onDeferredDownloadWaiting is never
        // reached. That callback is the only caller of showOnboardingIfNeeded, so onboarding is
        // shown only on this path.
        if (Build.isNormal(this) && AppStateUtil.isFirstLaunch(this)) {
            deferredDownloadHelper = new DeferredDownloadHelper(this);
            deferredDownloadHelper.checkForDownload(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        extractIntentExtras(intent);
    }

    private void showOnboardingIfNeeded() {
        if (Build.isNormal(this)) {
            // Onboarding starts only when doOnce returns true for this key.
            final boolean notAlreadyDone = Util.doOnce("MAIN_TUTORIAL", this);

            if (notAlreadyDone) {
                OnboardingActivity.startForResult(this, REQUEST_CODE_ONBOARDING);
            }
        }
    }

    private void showDeferredDownload(int id, String uri) {
        Intent intent = DownloadDetailsActivity.makeIntent(id, uri, this);
        startActivity(intent);
    }

    private void extractIntentExtras(final Intent intent) {
        if (intent != null) {
            boolean redeemMode = intent.getBooleanExtra(REDEEM_MODE, false);
            // -1 is the fallback when no id was passed.
            int guideId = intent.getIntExtra(GUIDE_ID, -1);

            if (redeemMode) {
                // Extras are cleared from the activity's own intent, so a later read of it no
                // longer finds redeem mode.
                getIntent().removeExtra(REDEEM_MODE);
                getIntent().removeExtra(GUIDE_ID);

                view.setGuideForRedeem(guideId);
                view.activateCode();
            }
        }
    }

    @Override
    public void onDeferredDownloadWaiting(boolean canDownload) {
        if (canDownload) {
            showDeferredDownload(deferredDownloadHelper.getDeferredDownloadId(),
                    deferredDownloadHelper.getDeferredDownloadUri());
        } else {
            showOnboardingIfNeeded();
        }
    }
}
