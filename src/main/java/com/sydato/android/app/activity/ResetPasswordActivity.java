/*
 * Hosts ResetPasswordFragment through SingleFragmentActivity, with the title set to the
 * reset-password string. Both starters pass the "email" extra and open the screen with the
 * slide_left animations. Leaving it, by back press or closeView, plays the slide_right pair.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ResetPasswordFragment;

public class ResetPasswordActivity extends SingleFragmentActivity {

    private ResetPasswordFragment fragment;

    @Override
    public void onBackPressed() {
        // Back goes through closeView so the slide_right exit animation plays instead of the
        // default.
        closeView();
    }

    public static void start(Context context, String emailText) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("email", emailText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context,
                R.anim.slide_left_in, R.anim.slide_left_out).toBundle();
        // The context is cast to Activity, so callers must pass an Activity even though the
        // parameter is a Context.
        ActivityCompat.startActivity((Activity) context, intent, bundle);
    }

    public static void startForResult(Activity activity, String emailText, int requestCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("email", emailText);
        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(activity,
                R.anim.slide_left_in, R.anim.slide_left_out).toBundle();
        // Unlike start, this adds no NEW_TASK flag and starts the screen for a result under
        // requestCode.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.RESET_PASSWORD));
    }

    @Override
    protected Fragment makeFragment() {
        // Reuses the fragment if one was already made; setRetainInstance keeps it across
        // configuration changes.
        if (fragment == null) {
            fragment = new ResetPasswordFragment();
        }
        fragment.setRetainInstance(true);

        return fragment;
    }

    private void closeView() {
        finish();
        // overridePendingTransition called straight after finish replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
