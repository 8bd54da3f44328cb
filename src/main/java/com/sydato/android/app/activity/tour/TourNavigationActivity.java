/*
 * Shows the tour navigation screen, which slides up from the bottom on start and slides out to the
 * bottom on every finish. The back button never leaves directly: it opens an exit confirmation
 * whose positive button calls finish, and onDestroy dismisses that dialog.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.model.GuideParams;

public class TourNavigationActivity extends GuideActivity {

    /**
     * Intent extra key under which onCreate stores the saved-state bundle.
     */
    public static final String EXTRA_SAVED_INSTANCE_STATE = "savedInstanceState";

    /**
     * Built on the first back press, reused for later ones, and dismissed in onDestroy.
     */
    private AlertDialog dialog;

    /**
     * The guide id is cast to int for GuideParams, and the tour id goes under the "id" extra.
     */
    public static void start(Activity activity, long guideId, long tourId) {
        Intent intent = new Intent(activity, TourNavigationActivity.class);
        new GuideParams((int) guideId).setAsExtras(intent);
        intent.putExtra("id", tourId);

        Bundle bundle = ActivityOptionsCompat.
                makeCustomAnimation(activity, R.anim.slide_in_from_bottom, R.anim.hold).toBundle();
        ActivityCompat.startActivity(activity, intent, bundle);
    }

    /**
     * Only shows the confirmation; leaving happens through its positive button.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * Overridden so that every exit, including one from the dialog, plays the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed on through the intent so the layout's views can restore their state
        getIntent().putExtra(EXTRA_SAVED_INSTANCE_STATE, savedInstanceState);

        setContentView(R.layout.view_tour_navigation);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still on screen does not outlive the
        // activity.
        dismissDialog();
        super.onDestroy();
    }

    private void showDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
            String message = this.getString(R.string.EXIT_TOUR_CONFIRMATION);
            builder.setMessage(message);
            String positiveButtonText = this.getString(R.string.EXIT);
            builder.setPositiveButton(positiveButtonText, positiveClickListener);
            String negativeButtonText = this.getString(R.string.CANCEL);
            // A null listener means Cancel just closes the dialog.
            builder.setNegativeButton(negativeButtonText, null);
            dialog = builder.create();
        }
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A field initializer, so the listener exists before showDialog first uses it.
     */
    private DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
            finish();
        }
    };

}
