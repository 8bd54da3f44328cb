/*
 * Base layout whose setVisibility fades the whole group in or out over 300 ms by animating its
 * alpha, instead of switching at once. A fade-in makes the view visible as it starts; a fade-out
 * sets it to GONE when it ends, whether INVISIBLE or GONE was requested. A request that arrives
 * while the opposite fade is running is chained to start after that fade finishes.
 */
package com.sydato.android.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ComponentFadingViewGroup extends FrameLayout {
    ValueAnimator mFadeInAnimator;
    ValueAnimator mFadeOutAnimator;

    public ComponentFadingViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The group fills its parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        mFadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        mFadeInAnimator.setDuration(300);
        mFadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        mFadeOutAnimator.setDuration(300);
    }

    @Override
    public void setVisibility(int visibility) {
        // Listeners are cleared on each call, so chained starts left by earlier calls are dropped
        // and only the latest request runs after the current animation.
        mFadeInAnimator.removeAllListeners();
        mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility goes through the super call, because calling this class's
                // setVisibility from here would start another fade.
                setVisibilitySuper(View.VISIBLE);
            }
        });
        mFadeOutAnimator.removeAllListeners();
        mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibilitySuper(View.GONE);
            }
        });

        // Each fade starts from a fixed alpha, 0 or 1, not from the current alpha.
        if (visibility == View.VISIBLE) {
            if (mFadeOutAnimator.isRunning()) {
                mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFadeInAnimator.start();
                    }
                });
            } else {
                mFadeInAnimator.start();
            }
        } else {
            if (mFadeInAnimator.isRunning()) {
                mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFadeOutAnimator.start();
                    }
                });
            } else {
                mFadeOutAnimator.start();
            }
        }
    }

    private void setVisibilitySuper(int visibility) {
        super.setVisibility(visibility);
    }
}
