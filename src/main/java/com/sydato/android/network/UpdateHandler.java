package com.sydato.android.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.messaging.GuideUpdateProgress;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.util.GuideSet;

import java.lang.ref.WeakReference;

/**
 * Turns update bundles into UI feedback for one guide. The context is held weakly so a pending
 * update cannot keep an activity alive, and every use first checks that it still exists.
 */
public class UpdateHandler extends Handler {

    private final int guideId;
    private final WeakReference<Context> context;

    /**
     * Create a update handler for this guide
     * @param guideId
     * @param context
     */
    public UpdateHandler(int guideId, Context context) {
        super();

        this.guideId = guideId;
        this.context = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        // Keys are checked in a fixed order and the first match wins. "finished" and "error" count
        // only when their value is 1, and a bundle that matches none of them is ignored.
        if(b.containsKey("noUpdates")) {
            onNoUpdates();
        } else if (b.containsKey("updating")) {
            int max = b.getInt("max");
            int progress = b.getInt("progress");
            onProgress(progress, max);
        } else if (b.containsKey("finished") && b.getInt("finished") == 1) {
            onFinished();
        } else if (b.containsKey("error") && b.getInt("error") == 1) {
            onError();
        }
    }

    /**
     * No updates available, show toast message
     */
    protected void onNoUpdates() {
        if (context.get() != null) {
            Toast.makeText(this.context.get(), R.string.UPDATES_NONE, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Items are updating, so post a GuideUpdateProgress message to display in the UI
     *
     * @param progress
     * @param total
     */
    protected void onProgress(int progress, int total) {
        new GuideUpdateProgress(progress, total, guideId).post();
    }


    /**
     * Update finished, show toast message and post a GuideUpdateFinished message
     */
    protected void onFinished() {
        if (context.get() != null) {
            // The guide set is rebuilt before the completion toast and event, so listeners see the
            // updated guides.
            GuideSet.initialize(context.get());
            Toast.makeText(this.context.get(), R.string.UPDATES_COMPLETE, Toast.LENGTH_SHORT).show();
        }

        // This is posted even when the context is gone, so the progress UI always hears that the
        // update ended.
        new GuideUpdateFinished(guideId).post();

        // Refresh the scheduled alarms for this guide
        Context ctx = context.get();
        if (ctx != null) {
            new AlarmUpdater(ctx, guideId).update();
        }
    }

    /**
     * Error during update, so display toast message and send guide update finished message
     */
    protected void onError() {
        if (context.get() != null) {
            Toast.makeText(this.context.get(), R.string.UPDATE_FAILED_MSG, Toast.LENGTH_SHORT).show();
        }
        // A failure also posts GuideUpdateFinished, so listeners clear the same progress state as
        // on success.
        new GuideUpdateFinished(guideId).post();
    }
}
