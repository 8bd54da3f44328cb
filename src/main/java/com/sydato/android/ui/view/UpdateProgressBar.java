/*
 * Overlays a progress bar on a window's content view between calls to show and hide, and updates
 * its value while it is shown.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.sydato.android.R;

public class UpdateProgressBar {
    private ViewGroup container;
    private ProgressBar progress;

    public void show(Window window) {
        // A second show before hide does nothing, so the bar is never added twice.
        if( container == null && progress == null ) {
            container = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            progress = (ProgressBar) LayoutInflater.from(container.getContext()).inflate(R.layout.view_update_progress_bar, container, false);
            container.addView(progress);
        }
    }

    public void hide() {
        if (container != null && progress != null) {
            container.removeView(progress);
            container = null;
            progress = null;
        }
    }

    public void setProgress(int progress, int total) {
        if( this.progress != null ) {
            // The maximum is set before the value because ProgressBar clamps progress to its
            // current max. With an old max of 100, setting 300 of 500 first would show 100.
            this.progress.setMax(total);
            this.progress.setProgress(progress);
        }
    }
}
