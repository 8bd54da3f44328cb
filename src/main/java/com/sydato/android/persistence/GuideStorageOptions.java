/*
 * Switches guide storage between internal storage and the SD card by moving each guide folder on a
 * background task, then reports back through a listener. moveGuides closes each guide's database
 * and drops its cached stores before moving its folder, and keeps track of every finished move. On
 * the first failure it moves those folders back and returns a reason. The saved choice changes
 * only after every folder has moved, so readers keep finding guides where the choice points.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.util.GuideSet;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where guides are kept (internal storage or the SD card). Changing it moves every guide folder to
 * the new storage first; the choice is saved only when all of them moved, otherwise the moved ones
 * go back.
 */
public class GuideStorageOptions {

    public interface MoveGuidesListener {
        void onMoveSuccessful();

        void onMoveFailed(String reason);
    }

    private final Context context;
    private final BundleLocationPersistence locationPersistence;

    public GuideStorageOptions(Context context) {
        // The application context is kept because the background move can outlive the calling
        // screen.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.locationPersistence = new BundleLocationPersistence(context);
    }

    public boolean isGuidesSavedToSDCard() {
        return locationPersistence.isExternal();
    }

    /**
     * The move runs in the background; the listener hears on the main thread.
     */
    public void setGuidesSavedToSDCard(final boolean external, final MoveGuidesListener listener) {
        // Already on the requested storage: success is reported at once, on the calling thread,
        // with nothing moved.
        if (external == isGuidesSavedToSDCard()) {
            listener.onMoveSuccessful();
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return moveGuides(external);
            }

            @Override
            protected void onPostExecute(String failure) {
                if (failure == null) {
                    // GuideSet is initialized again before the listener hears, after the saved
                    // choice has changed.
                    GuideSet.initialize(context);
                    listener.onMoveSuccessful();
                } else {
                    listener.onMoveFailed(failure);
                }
            }
        }.execute();
    }

    /**
     * Moves the guide folders and saves the choice; returns null on success, else the reason.
     */
    String moveGuides(boolean external) {
        File from = external ? BundleLocationPersistence.getInternalBundleStorage(context)
                : BundleLocationPersistence.getExternalBundleStorage(context);
        File to = external ? BundleLocationPersistence.getExternalBundleStorage(context)
                : BundleLocationPersistence.getInternalBundleStorage(context);
        // A missing target root fails in both directions; the availability check applies only when
        // moving to the SD card.
        if (to == null || (external && !locationPersistence.hasExternalStorage())) {
            return "No external storage";
        }

        List<File[]> moved = new ArrayList<>();
        // No source root or no listing means nothing to move, and the choice is still saved.
        File[] guides = from == null ? null : from.listFiles();
        try {
            for (File guide : guides == null ? new File[0] : guides) {
                // Plain files in the storage root are not guide folders and stay where they are.
                if (!guide.isDirectory()) {
                    continue;
                }
                File target = new File(to, guide.getName());
                // Open databases would keep writing to the old file.
                GuideDatabase.clear(new File(guide, GuideBundleFactory.GUIDE_DB).getAbsolutePath());
                // The folder name is the product identifier, so this drops every cached store of
                // that guide.
                Persistence.clearGuideScope(guide.getName());
                // Removes a leftover copy at the target because moveDirectory fails when the
                // destination exists; a missing target is ignored.
                FileUtils.deleteDirectory(target);
                FileUtils.moveDirectory(guide, target);
                // Recorded only after the move succeeded, so the rollback handles only whole
                // moves.
                moved.add(new File[]{guide, target});
            }
        } catch (IOException e) {
            // Example: with guides a and b, if b's move throws, a is moved back, the choice stays
            // unsaved and the exception's message is returned.
            for (File[] pair : moved) {
                try {
                    FileUtils.moveDirectory(pair[1], pair[0]);
                } catch (IOException ignored) {
                    // The guide stays in the new storage, where it can be found if chosen again.
                }
            }
            return e.getMessage() == null ? "Moving guides failed" : e.getMessage();
        }
        locationPersistence.setExternal(external);
        return null;
    }
}
