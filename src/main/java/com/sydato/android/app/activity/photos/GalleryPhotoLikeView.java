/*
 * Like button for the gallery. Where ApiLevel.above(10) holds, it replaces the parent's touch
 * handling with a spring: a press drives the spring toward 1, any other touch action toward 0, and
 * each update scales the like image from 1 down to 0.5. The spring system is static and shared by
 * all instances, while each view's listener is attached only while the view is in a window. On
 * older levels touches go to PhotoLikeView unchanged.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.sydato.android.R;
import com.sydato.android.util.ApiLevel;

public class GalleryPhotoLikeView extends PhotoLikeView {
    @Override
    protected String getLikeCountString() {
        // The count both chooses the plural form and fills it in, so 1 and 5 likes can read
        // differently.
        return getResources().getQuantityString(R.plurals.NUM_LIKE_PLURAL, guidePhoto.getLikeCount(), guidePhoto.getLikeCount());
    }

    private Spring mScaleSpring;
    private LikeSpringListener springListener = new LikeSpringListener();

    private static BaseSpringSystem mSpringSystem;

    public GalleryPhotoLikeView(Context context) {
        super(context);
    }

    public GalleryPhotoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Created by the first inflated instance and reused by later ones.
        if(mSpringSystem == null) {
            mSpringSystem = SpringSystem.create();
        }

        if (ApiLevel.above(10)) {
            mScaleSpring = mSpringSystem.createSpring();
            likeImage.setBackgroundResource(R.color.trans);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(mScaleSpring != null) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mScaleSpring.setEndValue(1);
            } else {
                mScaleSpring.setEndValue(0);
            }
        } else {
            return super.onTouch(v, event);
        }

        // Returning false leaves the event unconsumed, so other handlers on the view still receive
        // it.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mScaleSpring != null) {
            mScaleSpring.addListener(springListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(mScaleSpring != null) {
            // Pairs with the add in onAttachedToWindow, so a detached view stops receiving spring
            // updates.
            mScaleSpring.removeListener(springListener);
        }
        super.onDetachedFromWindow();
    }

    private class LikeSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps spring 0..1 to scale 1..0.5, e.g. a value of 0.5 gives 0.75, so a full press
            // halves the image.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            likeImage.setScaleX(mappedValue);
            likeImage.setScaleY(mappedValue);
        }
    }
}
