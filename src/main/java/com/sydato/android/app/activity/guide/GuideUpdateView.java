/*
 * Shows download progress for one guide's update and relaunches its screen when the update
 * finishes. The constructor registers an activity observer and subscribes to the default EventBus.
 * On each resume the observer points UpdateController's progress bar at the guide's product and
 * starts an implicit update check. Progress events for the matching guide show the bar, and the
 * finished event hides it and restarts the activity. The EventBus subscription lasts until the
 * activity's onDestroy.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.messaging.GuideUpdateProgress;
import com.sydato.android.network.UpdateController;
import com.sydato.android.ui.view.UpdateProgressBar;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import de.greenrobot.event.EventBus;

public class GuideUpdateView {

    private final UpdateProgressBar updateProgressBar = new UpdateProgressBar();
    private final Activity activity;
    private final GuideActivityUpdater updater;
    private final long guideId;

    /**
     * No reference to the new instance is kept here; it stays reachable through the observer and
     * EventBus registrations made in the constructor.
     */
    public static void apply(GuideActivity activity) {
        new GuideUpdateView(activity, activity.activityObservable, activity.guideId);
    }

    public GuideUpdateView(Activity activity, ActivityDelegate.Observable activityObservable, long guideId) {
        this.activity = activity;

        updater = new GuideActivityUpdater(activity, guideId);
        this.guideId = guideId;

        // activityDelegate is declared further down, but Java runs field initializers before the
        // constructor body, so it is already set at this point.
        activityObservable.register(activityDelegate);

        EventBus.getDefault().register(this);
    }

    private final ActivityDelegate activityDelegate = new ActivityDelegate.Observer() {
        @Override public void onResume() {
            GuideUpdateView.this.refresh();
        }

        @Override public void onDestroy() {
            EventBus.getDefault().unregister(GuideUpdateView.this);
        }
    };

    /**
     * EventBus calls this on the main thread; events for other guides are ignored, and guideId is
     * narrowed to int for the comparison.
     */
    public void onEventMainThread(GuideUpdateProgress event) {
        if (event.matches((int) guideId)) {
            showUpdateProgress(event.progress, event.total);
        }
    }

    public void onEventMainThread(GuideUpdateFinished event) {
        if (event.matches((int) guideId)) {
            hideUpdateProgress();
            restart();
        }
    }

    private void refresh() {
        // The guide may have left the downloaded set while paused; nothing is refreshed then.
        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        if (guide == null) {
            return;
        }
        String productId = guide.getProductIdentifier();
        UpdateController.setUpdateProgressBar(activity, productId);
        updater.updateImplicit();
    }

    private void showUpdateProgress(int progress, int total) {
        updateProgressBar.show(activity.getWindow());
        updateProgressBar.setProgress(progress, total);
    }

    private void hideUpdateProgress() {
        updateProgressBar.hide();
    }

    // Relaunches the activity without transition animations so the updated guide is shown
    private void restart() {
        Intent intent = activity.getIntent();
        // Nav.setTransitionOnCreate reads this flag and skips the slide-in animation for the
        // relaunched screen.
        intent.putExtra("RESTARTED", true);
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }
}
