/*
 * A layout holding one child slider that the user drags upward. Letting go above a pixel threshold
 * snaps the slider to the top padding and calls Listener.onTargetHit; otherwise it glides back to
 * where the drag began. Touches run through a three-state machine: IDLE waits for a press inside
 * the slider, DRAGGING moves the slider with the finger, and SETTLING swallows input while a snap
 * animation runs. While idle, a translucent bitmap copy of the slider repeatedly rises from the
 * slider's top to the top edge and fades. That loop stops on press and restarts once the slider is
 * home. The slider is looked up in onFinishInflate, so touch handling and drawing rely on
 * inflation having finished.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SliderToggle extends RelativeLayout {

    public interface Listener {
        void onTargetHit();
    }

    /**
     * IDLE becomes DRAGGING on a press inside the slider, DRAGGING becomes SETTLING when a snap
     * animation starts, and SETTLING becomes IDLE when it ends.
     */
    private enum STATE {
        IDLE,
        DRAGGING,
        SETTLING
    }

    private Shadow shadow;
    private Listener listener;
    private Proxy proxy;
    private ShadowAnimation shadowAnimation;

    /**
     * basePosition is the slider's y at press time and the target of animateToHome; dragStart is
     * the finger's y at that press.
     */
    private float basePosition;
    private float dragStart;
    private final int threshold;
    private STATE state = STATE.IDLE;

    private final int sliderId;
    private View sliderView;

    //<editor-fold desc="Construction">

    public SliderToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 1 of the SliderToggle styleable supplies the slider's view id and index 0 the
        // threshold; a missing threshold defaults to Integer.MAX_VALUE, so any release counts as
        // passing.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SliderToggle);
        this.sliderId = attributes.getResourceId(1, 0);
        this.threshold = attributes.getDimensionPixelSize(0, Integer.MAX_VALUE);
    }

    public View getSlider() {
        return sliderView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.sliderView = findViewById(sliderId);
        // A non-clickable child does not consume touches, so presses on the slider reach this
        // layout's onTouchEvent; the cache built next gives the shadow a bitmap to copy.
        sliderView.setClickable(false);
        sliderView.buildDrawingCache();

        this.shadow = new Shadow(sliderView);
        this.proxy = Proxy.wrap(sliderView);
    }
    //</editor-fold>

    //<editor-fold desc="Android OS">
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        switch (state) {
            case IDLE:
                handled = idleTouch(event);
                break;
            case DRAGGING:
                handled = dragTouch(event);
                break;
            case SETTLING:
                handled = settlingTouch(event);
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // animateShadow does nothing while a shadow animation exists, so repeated layout passes do
        // not stack loops.
        animateShadow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        shadow.draw(canvas);
    }
    //</editor-fold>

    //<editor-fold desc="Touch State Machine">
    private boolean idleTouch(MotionEvent event) {
        boolean consumed = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The press is still passed to the base class; a press outside the slider returns
                // false, so later events of that gesture do not come here.
                super.onTouchEvent(event);
                Rect hitRect = new Rect();
                sliderView.getHitRect(hitRect);

                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    basePosition = proxy.getY();
                    dragStart = event.getY();
                    state = STATE.DRAGGING;

                    Drawable background = sliderView.getBackground();
                    if (background != null) {
                        background.setState(new int[]{android.R.attr.state_pressed});
                    }

                    stopAnimateShadow();
                    consumed = true;
                }
                break;
            }
            default:
                consumed = super.onTouchEvent(event);
                break;
        }

        return consumed;
    }

    private boolean dragTouch(MotionEvent event) {
        boolean consumed = true;
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only move the slider when the event carries historical data.
                int historySize = event.getHistorySize();
                if (historySize != 0) {
                    // The slider follows the finger's vertical travel since the press: base 400,
                    // press at 420 and finger at 300 give y = 280, set at once by a zero-length
                    // animator.
                    float offset = basePosition + event.getY() - dragStart;
                    ObjectAnimator.ofFloat(sliderView, "y", offset).setDuration(0).start();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // release starts the snap before the base class sees the end of the gesture, and
                // the event is consumed either way.
                release();

                super.onTouchEvent(event);
                break;
            default:
                consumed = super.onTouchEvent(event);
                break;
        }

        return consumed;
    }


    private boolean settlingTouch(MotionEvent event) {
        // All touches are swallowed while snapping, so a new drag cannot start mid-animation.
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="State Transitions">
    private void release() {
        Drawable background = sliderView.getBackground();
        if (background != null) {
            // An empty state array clears the pressed look set on press.
            background.setState(new int[0]);
        }

        if (passedThreshold()) {
            animateToTarget();
        } else {
            animateToHome();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Behavior">
    private boolean passedThreshold() {
        // Smaller y is higher up: with a threshold of 100, a slider released at y = 80 goes to the
        // target and one at y = 150 goes home.
        return proxy.getY() < threshold;
    }

    private void animateShadow() {
        if (shadowAnimation == null) {
            shadowAnimation = new ShadowAnimation();
            shadowAnimation.start();
        }
    }

    private void stopAnimateShadow() {
        if (shadowAnimation != null) {
            shadowAnimation.stop();
            shadowAnimation = null;
        }
    }

    private void animateToHome() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(sliderView, "y", basePosition);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new HomeListener());
        animator.start();
    }

    private void animateToTarget() {
        // The target is the layout's top padding, reached in 100 ms, while the way home takes 250
        // ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(sliderView, "y", getPaddingTop());
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new TargetListener());
        animator.start();
    }
    //</editor-fold>

    private class HomeListener extends SettlingListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            // The shadow loop resumes only once the slider is home, not after hitting the target.
            animateShadow();
        }
    }

    private class TargetListener extends SettlingListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);

            if (listener != null) {
                listener.onTargetHit();
            }
        }
    }

    /**
     * Marks SETTLING for the whole snap and IDLE when it ends; the zero-length drag animators
     * carry no listener, so dragging never changes state.
     */
    private class SettlingListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            state = STATE.SETTLING;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            state = STATE.IDLE;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    }

    /**
     * One cycle holds the shadow at the slider's top for 2000 ms, moves it to 0 over 600 ms, then
     * fades alpha from 100 to 0; the "top" and "alpha" names resolve to Shadow's setTop and
     * setAlpha.
     */
    private class ShadowAnimation implements Animator.AnimatorListener {
        private final AnimatorSet set = new AnimatorSet();
        private boolean running = true;

        public ShadowAnimation() {

            float start = sliderView.getTop();
            ObjectAnimator pause = ObjectAnimator.ofFloat(shadow, "top", start, start);
            pause.setDuration(2000);

            ObjectAnimator moveToTop = ObjectAnimator.ofFloat(shadow, "top", start, 0);
            moveToTop.setDuration(600);
            moveToTop.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator fadeOut = ObjectAnimator.ofInt(shadow, "alpha", 100, 0);
            set.playSequentially(pause, moveToTop, fadeOut);
            set.addListener(this);
        }

        public void start() {
            set.start();
        }

        public void stop() {
            // running is cleared before cancel because cancelling the set also triggers
            // onAnimationEnd, which would otherwise restart the loop.
            running = false;
            set.cancel();
            shadow.setAlpha(0);
        }


        @Override
        public void onAnimationStart(Animator animator) {
            // Each cycle copies the slider afresh and restores the shadow's alpha, so changes to
            // the slider show in the next pass.
            shadow.buildShadow();
            shadow.setAlpha(100);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (running) {
                set.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    private class Shadow {
        private final View view;

        private Bitmap shadow;
        private float top = 0;
        private final Paint paint = new Paint() {{
            setAlpha(100);
        }};

        private Shadow(View view) {
            this.view = view;
        }

        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            // invalidate here is SliderToggle's, so the layout redraws with the new shadow.
            invalidate();
        }

        public void setTop(float top) {
            if (this.top != top) {
                invalidate();
            }
            this.top = top;
        }

        public void buildShadow() {
            view.destroyDrawingCache();
            view.buildDrawingCache();

            Bitmap b = view.getDrawingCache();
            // Copies the drawing cache into a bitmap this object owns, which survives the cache
            // being destroyed on the next rebuild.
            shadow = b.copy(Bitmap.Config.ARGB_8888, false);
        }

        public void draw(Canvas canvas) {
            if (shadow == null) {
                // The first draw builds the bitmap if no animation cycle has done so yet.
                buildShadow();
            }
            canvas.drawBitmap(shadow, 0, top, paint);
        }
    }
}
