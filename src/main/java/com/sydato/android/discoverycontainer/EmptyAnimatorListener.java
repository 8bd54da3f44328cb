/*
 * No-op base for Animator.AnimatorListener, letting an anonymous subclass override, for example,
 * only onAnimationEnd instead of writing all four callbacks.
 */
package com.sydato.android.discoverycontainer;

import android.animation.Animator;

/**
 * Animator listener that ignores every event; subclasses override the ones they need.
 */
public abstract class EmptyAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
