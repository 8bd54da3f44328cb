/*
 * A row of star images that shows an average rating. Each time the view is attached it hides
 * itself; if rating is enabled, it fetches ratings in the background and then fades in with the
 * average drawn. Every child is cast to ImageView, so the layout must contain only star images.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.model.Ratings;
import com.sydato.android.thread.Tasks;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;
import com.nineoldandroids.animation.ObjectAnimator;

public class StarsView extends LinearLayout {

    /**
     * Defaults to false, so no fetch happens unless setRatingEnabled(true) runs before attachment,
     * as RatingView does in onFinishInflate.
     */
    private boolean isEnabled = false;
    private final DetailsContext context;
    private int emptyStarColor;

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (DetailsContext) context;
        // Empty stars use the secondary icon colour at half alpha.
        emptyStarColor = ColorUtil.adjustAlpha(getResources().getColor(R.color.row_icon_secondary), 0.5f);
    }

    public void setRating(float rating) {

        for (int i=0; i < this.getChildCount(); i++) {
            ImageView star = (ImageView) this.getChildAt(i);

            // Star i is empty, full or half by comparing against i and i+1. For 2.5 with five
            // stars: stars 0 and 1 are full, star 2 is half, stars 3 and 4 are empty.
            if (rating <= i) {
                star.setImageDrawable(DrawableUtil.tint(getResources().getDrawable(R.drawable.star_small_empty), emptyStarColor));
            } else if (rating >= i + 1) {
                star.setImageDrawable(DrawableUtil.tint(getContext(), R.drawable.star_small_filled, R.color.row_icon_primary));
            } else {
                star.setImageDrawable(DrawableUtil.tint(getContext(), R.drawable.star_small_half, R.color.row_icon_primary));
            }
        }
    }

    public void setRatingEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is hidden on every attach, so with rating disabled it stays gone.
        this.setVisibility(GONE);
        if (isEnabled) {
            Tasks.executeTask(this, new GetRating(context));
        }
    }

    /**
     * Shares its name with the package-level GetRating it extends, which is why the superclass is
     * fully qualified.
     */
    private static class GetRating extends com.sydato.android.app.activity.guide.details.GetRating<StarsView> {
        public GetRating(DetailsContext context) {
            super(context);
        }

        @Override
        public void action(StarsView starsView, Ratings ratings) {
            starsView.setVisibility(VISIBLE);
            starsView.setRating(ratings.getAverageRating());
            // The alpha animation starts at 0 right after the view is made visible, so the stars
            // fade in instead of appearing at once.
            ObjectAnimator.ofFloat(starsView, "alpha", 0f, 1f).start();
        }
    }
}
