/*
 * A banner announcing updated terms: it fades in shortly after being asked to show, fades out on
 * its own after a fixed time, and opens the terms page in WebViewActivity when tapped. The private
 * preferences file "terms_privacy_pref" tracks how many times it has appeared and whether it was
 * opened. onFinishInflate clears that file whenever the app's version code differs from the stored
 * one, so each new version gets a fresh set of showings. A Handler drives the delayed fade-in and
 * the auto-hide, and the auto-hide is cancelled on tap and on detach.
 */
package com.sydato.android.app.activity.terms_and_privacy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;

public class TermsAndPrivacyView extends LinearLayout {

    /**
     * Milliseconds from the show call until auto-hide; with the 1000 ms start delay, the fade-in
     * begins about nine seconds before the hide.
     */
    static final int sBannerDuration = 10000;
    static final int sBannerShowStartDelay = 1000;
    /**
     * Maximum appearances per app version: counts 0 and 1 show the banner, and the third call
     * finds 2 and stops.
     */
    static final int sBannerShowCount = 2;

    /**
     * Also acts as a guard: once it is created, later calls to showTermsAndPrivacyView do nothing
     * for this view instance.
     */
    Handler mHandler = null;
    Animation mFadeInAnimation;
    Animation mFadeOutAnimation;

    public TermsAndPrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showTermsAndPrivacyView()  {
        if (mHandler == null) {
            mHandler = new Handler();
            SharedPreferences preferences = getContext().getSharedPreferences("terms_privacy_pref", Context.MODE_PRIVATE);
            int showCount = preferences.getInt("terms_privacy_show_count", 0);
            boolean viewed = preferences.getBoolean("terms_privacy_viewed", false);

            // Example: after a version change the count is 0, so the banner shows; after one tap,
            // viewed is true and it stays hidden until the next version change.
            if (showCount < sBannerShowCount && !viewed) {
                mFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_long);
                mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    // Visibility is switched on at animation start because onFinishInflate leaves
                    // the view GONE.
                    @Override public void onAnimationStart(Animation animation) {
                        setVisibility(View.VISIBLE);
                    }

                    @Override public void onAnimationEnd(Animation animation) {

                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                mFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_long);
                mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        // GONE rather than INVISIBLE, so the banner stops taking layout space
                        // after fading out.
                        setVisibility(View.GONE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {}
                });

                View banner = findViewById(R.id.termsAndPrivacyBanner);
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SharedPreferences preferences = getContext().getSharedPreferences("terms_privacy_pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Recording the tap stops any further showings in this version, even
                            // while the show count is still below the limit.
                            editor.putBoolean("terms_privacy_viewed", true);
                            editor.apply();

                            // Cancels the pending auto-hide so the fade-out is not started a
                            // second time.
                            mHandler.removeCallbacks(hideBanner);
                            startAnimation(mFadeOutAnimation);
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url", getResources().getString(R.string.TERMS_UPDATE_LINK));
                            intent.putExtra("title", "Guidebook Terms of Service");
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException ane) {
                            ane.printStackTrace();
                        }
                    }
                });

                // The count rises when the banner is scheduled, not when it finishes, so a banner
                // cut short still counts as one showing.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("terms_privacy_show_count", showCount + 1);
                editor.apply();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(mFadeInAnimation);
                    }
                }, sBannerShowStartDelay);

                // Both runnables are timed from the same moment, so the hide fires 10000 ms after
                // the call, not 10000 ms after the fade-in.
                mHandler.postDelayed(hideBanner, sBannerDuration);
            }
        }
    }


    /**
     * Kept in a field so that the click listener and onDetachedFromWindow can remove this same
     * instance from the handler.
     */
    private Runnable hideBanner = new Runnable() {
        @Override
        public void run() {
            startAnimation(mFadeOutAnimation);
        }
    };

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        setVisibility(View.GONE);
        // Runs before any showTermsAndPrivacyView call can read the counters, so they already
        // reflect the current version.
        resetSharedPreferencesFirstRun();
    }

    @Override protected void onDetachedFromWindow() {
        // mHandler is null if the banner was never requested, in which case nothing is queued.
        if (mHandler != null) mHandler.removeCallbacks(hideBanner);
        super.onDetachedFromWindow();
    }

    private void resetSharedPreferencesFirstRun() {
        try {
            SharedPreferences preferences = getContext().getSharedPreferences("terms_privacy_pref", Context.MODE_PRIVATE);
            int currentVersionNum = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            int lastVersionNumShown = preferences.getInt("terms_privacy_last_version_shown", 0);

            // A stored 0 means no version was recorded yet; e.g. stored 41 with current 42 clears
            // the count and viewed flag and then records 42.
            if (lastVersionNumShown == 0 || lastVersionNumShown != currentVersionNum) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.putInt("terms_privacy_last_version_shown", currentVersionNum);
                // commit writes synchronously, so the cleared values are persisted before this
                // method returns.
                editor.commit();
            }
        } catch (PackageManager.NameNotFoundException nfe) {
            nfe.printStackTrace();
        }
    }

}
