/*
 * Small view effects and helpers: a card flip in two stages, where the caller swaps the face at
 * the edge-on point, a fade-in, unique ids, and text with hint colours.
 */
package com.sydato.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

    public interface FlipListener {
        /** Called when the card stands edge-on, the moment to swap its face. */
        void onHalfway();
    }

    /** Turns the view a half turn about its vertical axis, swapping the face halfway. */
    public static void cardFlip(final ImageView view, final FlipListener listener) {
        // Each half takes 150 ms, so the whole flip takes 300 ms.
        ObjectAnimator firstHalf = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f);
        firstHalf.setDuration(150);
        firstHalf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The face is swapped while the card is edge-on and unseen; the second half starts
                // from -90 so the new face turns in from the other side instead of showing
                // mirrored.
                listener.onHalfway();
                ObjectAnimator secondHalf = ObjectAnimator.ofFloat(view, "rotationY", -90f, 0f);
                secondHalf.setDuration(150);
                secondHalf.start();
            }
        });
        firstHalf.start();
    }

    public static void fadeViewIn(View view) {
        // Alpha is set to 0 before the view is shown, so it never flashes at full opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).start();
    }

    public static void setUniqueViewId(View view) {
        view.setId(View.generateViewId());
    }

    /**
     * Shows value in textColor; when value is empty, the field stays empty and shows hint in
     * hintColor instead.
     */
    public static void setViewText(TextView view, String value, String hint, int textColor, int hintColor) {
        // Null becomes empty text; because a TextView shows its hint only when the text is empty,
        // both null and "" show the hint.
        view.setText(value == null ? "" : value);
        view.setTextColor(textColor);
        view.setHint(hint);
        view.setHintTextColor(hintColor);
    }
}
