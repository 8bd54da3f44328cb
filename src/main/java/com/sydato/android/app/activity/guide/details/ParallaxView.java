/*
 * Scroll container for details screens that moves backdrop and banner views more slowly than the
 * content, and fades in the action bar once the banner scrolls under it. When attached, it
 * collects the parallax views. Only for a DetailsActivity whose context has an image, it also
 * replaces the action bar background with a drawable at alpha zero and hides the title. Each
 * scroll event then shifts the collected views and, on crossing the banner's lower edge, animates
 * the action bar alpha and posts a sticky ActionBarChangeEvent. The parallax and action bar work
 * runs only on API 11 and above.
 */
package com.sydato.android.app.activity.guide.details;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.ActionBarChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ParallaxView extends ScrollView {
    private ActionBar actionBar;
    private DetailsActivity activity;
    private Drawable detailsActionBarDrawable;
    private View bannerView;
    private View keyline;
    private List<View> parallaxViews = new ArrayList<>();

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String title;

    /**
     * Each invalidation of the background drawable, such as after setAlpha, hands it to the action
     * bar again so the new alpha shows.
     */
    private final Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            activity.getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

    public void animateActionBar(float value) {
        // With a single value, ObjectAnimator reads the start value from getActionBarAlpha and
        // calls setActionBarAlpha on each frame over 200 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "actionBarAlpha", value);
        alpha.setDuration(200L);
        alpha.start();
    }

    public void setActionBarAlpha(float value) {
        // Maps 0..1 to 0..255. The title returns only above half opacity: 0.4 shows an empty title
        // and 0.6 shows the saved one.
        this.detailsActionBarDrawable.setAlpha((int) (255f * value));
        this.actionBar.setTitle(value > 0.5f ? this.title : "");
        setAlpha(keyline, value);
    }

    /**
     * Drawable.getAlpha exists only from API 19; below it this returns 0, so every fade starts
     * from fully transparent.
     */
    @TargetApi(19)
    public float getActionBarAlpha() {
        if (Build.VERSION.SDK_INT >= 19) {
            return this.detailsActionBarDrawable.getAlpha() / 255f;
        }
        return 0f;
    }

    @Override
    protected void onScrollChanged(int l, int scrollY, int oldl, int oldScrollY) {
        super.onScrollChanged(l, scrollY, oldl, oldScrollY);
        if (notGingerbread()) {
            doParallax(scrollY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (notGingerbread()) {
            init();
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Passing zero maximum overscroll distances keeps the content from moving past its ends.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 0, 0, isTouchEvent);
    }

    private void init() {
        this.bannerView = findViewById(R.id.banner);
        // Views missing from the layout are skipped by addParallax.
        addParallax(R.id.backdrop1);
        addParallax(R.id.backdrop2);
        addParallax(R.id.banner);

        initDetailsActionBarDrawable();
    }

    private void doParallax(int scrollY) {
        // The drawable is null when the activity or image condition in
        // initDetailsActionBarDrawable did not hold; then the action bar is left alone while the
        // parallax still runs.
        if (this.detailsActionBarDrawable != null) {
            // Example: a 600 px banner under a 168 px action bar gives 432, so scrolling past 432
            // px fades the bar in and scrolling back to 432 or less fades it out. actionBarShowing
            // makes each crossing trigger one animation and one event rather than one per scroll
            // step.
            final float coverHeight = bannerView.getMeasuredHeight() - this.actionBar.getHeight();
            if (scrollY > coverHeight && !actionBarShowing) {
                this.animateActionBar(1f);
                actionBarShowing = true;
                EventBus.getDefault().postSticky(new ActionBarChangeEvent(View.VISIBLE));
            } else if (scrollY <= coverHeight && actionBarShowing) {
                this.animateActionBar(0f);
                actionBarShowing = false;
                EventBus.getDefault().postSticky(new ActionBarChangeEvent(View.GONE));
            }
        }

        for (View view : parallaxViews) {
            // Translating by 0.6 of the scroll offset makes the view lag the content: at a 100 px
            // scroll it has moved 60 px down, so on screen it rises only 40 px.
            ObjectAnimator
                    .ofFloat(view, "translationY", scrollY * .6f)
                    .setDuration(0L)
                    .start();
        }
    }

    private void setAlpha(View view, float alpha) {
        if (view != null) {
            ObjectAnimator
                    .ofFloat(view, "alpha", alpha)
                    .setDuration(0L)
                    .start();
        }

    }

    /**
     * Whether the action bar is currently faded in; set on each crossing in doParallax.
     */
    boolean actionBarShowing = false;

    private void initDetailsActionBarDrawable() {
        final DetailsContext context = (DetailsContext) ParallaxView.this.getContext();
        final Context base = context.getBaseContext();
        final boolean hasImage = !TextUtils.isEmpty(context.getImage());
        if (base instanceof DetailsActivity && hasImage) {
            this.activity = (DetailsActivity) base;
            this.detailsActionBarDrawable = getContext().getResources().getDrawable(R.drawable.action_bar_bgd);
            this.actionBar = activity.getSupportActionBar();
            this.detailsActionBarDrawable.setCallback(drawableCallback);
            // The current title is saved and cleared so it can reappear once the bar is opaque
            // enough.
            this.title = (this.actionBar.getTitle() == null) ? "" : this.actionBar.getTitle().toString();
            this.actionBar.setTitle("");
            this.detailsActionBarDrawable.setAlpha(0);
            actionBar.setBackgroundDrawable(detailsActionBarDrawable);

            // Posted rather than run inline, so the action bar height is read after the pending
            // layout pass.
            post(addMargin);
        }
    }

    private final Runnable addMargin = new Runnable() {
        @Override
        public void run() {
            if (keyline == null) {
                return;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyline.getLayoutParams();
            // Places the keyline just below the action bar; when there is no keyline, nothing
            // happens.
            lp.topMargin = actionBar.getHeight();
            keyline.setLayoutParams(lp);
        }
    };

    private void addParallax(int id) {
        final View view = findViewById(id);
        if (view != null) {
            parallaxViews.add(findViewById(id));
        }
    }

    private boolean notGingerbread() {
        // API 11 is where property animation and view translation became available.
        return Build.VERSION.SDK_INT >= 11;
    }
}
