/*
 * Shared action-bar and transition setup for guide screens. setUpActionBar shows a close icon as
 * the up indicator. Below KitKat it hides the home logo behind an empty drawable, and on newer
 * versions it turns the home display off. The transition helpers use the slide-left pair on a
 * fresh create and the slide-right pair on any later resume.
 */
package com.sydato.android.app.activity.guide;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;

public class Nav {

    public static void setUpActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.empty);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
        }

    }

    public static void setTransitionOnCreate(AppCompatActivity activity, boolean creating) {
        boolean restarted = activity.getIntent().getBooleanExtra("RESTARTED", false);

        // The slide-in is skipped when the screen was relaunched by GuideUpdateView (the RESTARTED
        // extra) or while ContainerActivity.justPaused is set, so only a normal first open
        // animates.
        if (!restarted && !ContainerActivity.justPaused && creating) {
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    public static void setTransitionOnResume(AppCompatActivity activity, boolean creating) {
        if (!creating) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
