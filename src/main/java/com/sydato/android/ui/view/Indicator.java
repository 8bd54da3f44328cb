/*
 * Switches between a progress bar and a check image found in a given view, with at most one of
 * them visible. INVISIBLE is used rather than GONE, so each hidden widget keeps its layout space
 * and the surrounding layout does not shift.
 */
package com.sydato.android.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydato.android.R;

public class Indicator {

    private final ProgressBar progress;
    private final ImageView check;

    public void showCheck() {
        check.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        check.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        progress.setVisibility(View.INVISIBLE);
        check.setVisibility(View.INVISIBLE);
    }

    public Indicator(View view) {
        progress = (ProgressBar) view.findViewById(R.id.progress);
        check = (ImageView) view.findViewById(R.id.check);
    }

}
