/*
 * Shows an item's current average rating and rating count, kept hidden until the data is
 * available. refresh hands a GetRating task to Tasks with this view as its target; when the
 * ratings arrive, action makes the view visible, fades it in and chooses the singular or plural
 * string by count. onAttachedToWindow hides the view outside the layout editor, so nothing appears
 * before the first result.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.model.Ratings;
import com.sydato.android.thread.Tasks;
import com.nineoldandroids.animation.ObjectAnimator;

public class CurrentRatingTextView extends TextView {

    public void refresh(String productIdentifier, String type, long id) {
        Tasks.executeTask(this, new GetRating(productIdentifier, type, id));
    }

    public CurrentRatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is hidden only at runtime, so the layout editor still renders it.
        if (!isInEditMode()) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The nested class shares its name with the package's GetRating; it fixes that task's target
     * type to this view.
     */
    private static class GetRating extends com.sydato.android.app.activity.guide.details.GetRating<CurrentRatingTextView> {
        private GetRating(String productIdentifier, String type, long id) {
            super(productIdentifier, type, id);
        }

        @Override
        public void action(CurrentRatingTextView currentRatingTextView, Ratings ratings) {
            currentRatingTextView.setVisibility(View.VISIBLE);
            // Visibility is set first so the 0 to 1 alpha fade can be seen.
            ObjectAnimator.ofFloat(currentRatingTextView, "alpha", 0, 1).start();

            float avg = ratings.getAverageRating();

            Context context = currentRatingTextView.getContext();

            String text;
            // Only exactly one rating uses the singular string; zero and every other count use the
            // plural one. Both strings receive the average and the count.
            if (ratings.numRatings == 1) {
                text =  context.getString(R.string.EVENT_CURRENT_RATING_ONE, avg, ratings.numRatings);
            } else {
                text =  context.getString(R.string.EVENT_CURRENT_RATING_OTHER, avg, ratings.numRatings);
            }
            currentRatingTextView.setText(text);
        }
    }
}
