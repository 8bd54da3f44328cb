/*
 * Shows a five-star rating row and lets the user set it by touch. The constructor wraps each star
 * image in a Star with its 1-based value, hooks a touch listener to the stars container, and fills
 * the stars from the rating stored in RatingPreferences for the given type and id. A touch is
 * mapped to the star whose bounds contain it, and rate() stores that value and repaints every
 * star; getRating reports it.
 */
package com.sydato.android.ui.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.persistence.RatingPreferences;
import com.sydato.android.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class RateView {

    private final List<Star> stars = new ArrayList<>();
    private final RatingPreferences ratingPreferences;
    private final String type;
    private final long id;
    private View container;

    /**
     * Current rating, from 0 to 5; it is set only through rate().
     */
    private int mRating;

    public RateView(View anchor, String type, long id) {
        this.container = anchor;
        this.type = type;
        this.id = id;

        container.findViewById(R.id.stars).setOnTouchListener(touchListener);

        this.ratingPreferences = new RatingPreferences(anchor.getContext());

        // Order matters: rate() fills stars by their position in this list, so star1 must come
        // first.
        stars.add(new Star(container.findViewById(R.id.star1), 1));
        stars.add(new Star(container.findViewById(R.id.star2), 2));
        stars.add(new Star(container.findViewById(R.id.star3), 3));
        stars.add(new Star(container.findViewById(R.id.star4), 4));
        stars.add(new Star(container.findViewById(R.id.star5), 5));

        // Runs last because rate() needs all five stars already in the list.
        loadUserRating();
    }

    public int getRating() {
        return mRating;
    }

    private void loadUserRating() {

        int rating = ratingPreferences.getUserRating(type, id);
        rate(rating);
    }

    /**
     * Returns true for every event, so the stars container keeps the whole gesture and dragging
     * across the stars keeps updating the rating.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (isRateAction(motionEvent)) {
                Star star = getStar((int) motionEvent.getX(), (int) motionEvent.getY());
                if (star != null) {
                    rate(star.mIndex);
                }
            }
            return true;
        }
    };

    private boolean isRateAction(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Cancel and all other actions are ignored and leave the rating unchanged.
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_MOVE;
    }

    /**
     * Returns the first star whose bounds hold the point, or null for a touch in a gap. Star
     * bounds come from getLeft and getTop relative to the star's parent, while the event point is
     * relative to the touched container, so the test lines up when the stars are direct children
     * of it.
     */
    private Star getStar(int x, int y) {

        Star selected = null;

        for (Star star : stars) {
            Rect rect = star.getRect();
            if (rect.contains(x, y)) {
                selected = star;
                break;
            }
        }

        return selected;
    }

    /**
     * Fills the stars up to the rating and empties the rest. For example, rating 3 fills stars 1
     * to 3 and empties 4 and 5, and rating 0 empties all of them.
     */
    private void rate(int rating) {
        mRating = rating;
        int i = 1;
        for (Star star : stars) {
            star.setFilled(i <= rating);
            i++;
        }
    }

    private static class Star {

        private final ImageView mImageView;
        private final int mIndex;

        private Star(View view, int index) {
            this.mImageView = (ImageView) view;
            this.mIndex = index;
        }

        public void setFilled(boolean fill) {
            // Both states use the empty-star drawable; only the tint colour tells a filled star
            // from an empty one.
            mImageView.setImageDrawable(DrawableUtil.tint(mImageView.getContext(), R.drawable.star_large_empty, fill ? R.color.layer_icon_primary : R.color.layer_icon_secondary));
        }

        public Rect getRect() {
            return new Rect(mImageView.getLeft(), mImageView.getTop(), mImageView.getRight(), mImageView.getBottom());
        }
    }


}
