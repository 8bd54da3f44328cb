/*
 * Shows a clickable rating row. Clicking it opens a rating dialog; a confirmed score is saved
 * locally and sent to the server in the background, and the returned average is shown in the child
 * stars view. onClick reuses a dialog already added under the tag "RATE", or creates one and
 * registers this view as its yes/no and dismiss listener. A positive answer stores the score,
 * closes the dialog, starts the upload task and refreshes the label, while dismissal drops the
 * held dialog reference. The view's context must be a DetailsContext whose base context is a
 * FragmentActivity, since both casts are unchecked.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.fragment.RateDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.model.Ratings;
import com.sydato.android.network.ApiAdapterProvider;
import com.sydato.android.network.RateApi;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.thread.CallTask;
import com.sydato.android.thread.Tasks;

import retrofit.Call;

public class RatingView extends RelativeLayout implements View.OnClickListener, YesNoDialogFragment.YesNoListener, YesNoDialogFragment.DismissListener {

    /**
     * The dialog opened by onClick, reset to null in onDismiss; onPositive and onNegative
     * dereference it.
     */
    private RateDialogFragment rateFragment;

    protected final DetailsContext context;

    private StarsView starsView;
    private TextView textView;

    @Override
    public void onPositive() {
        // The score is read before dismiss() and saved per content type and id, so refreshText
        // below shows the new value at once instead of waiting for the network task.
        int rating = rateFragment.getRating();
        Persistence.RATING_PREFERENCES.get().setUserRating(context.getType(), context.getId(), rating);
        rateFragment.dismiss();
        // The task is bound to this view, and its result updates the stars with the server's new
        // average.
        Tasks.executeTask(this, new SetRating(context, rating));
        refreshText();
    }

    @Override
    public void onNegative() {
        rateFragment.dismiss();
    }

    @Override
    public void onDismiss() {
        rateFragment = null;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = (FragmentActivity)context.getBaseContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Looking the dialog up by tag first means a second click while it is showing does not add
        // another copy.
        rateFragment = (RateDialogFragment) fm.findFragmentByTag("RATE");

        if (rateFragment == null) {
            rateFragment = RateDialogFragment.create(context.guide.getProductIdentifier(), context.getType(),
                    context.getId());
            rateFragment.setListener(this);
            rateFragment.setDismissListener(this);
            fm.beginTransaction().add(rateFragment, "RATE").commit();
        }
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast ties this view to a DetailsContext; inflating it anywhere else throws
        // ClassCastException.
        this.context = (DetailsContext) context;
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean ratingEnabled = context.isRatingEnabled();
        // The stars view gets the same flag below, so it only fetches the average when rating is
        // enabled.
        setVisibility(ratingEnabled ? VISIBLE : GONE);

        // The layout must contain children with ids text and stars, otherwise the calls below hit
        // null.
        textView = (TextView) findViewById(R.id.text);
        starsView = (StarsView) findViewById(R.id.stars);
        starsView.setRatingEnabled(ratingEnabled);
        refreshText();
    }

    private void refreshText() {
        int rating = Persistence.RATING_PREFERENCES.get().getUserRating(context.getType(), context.getId());
        // A stored value of 0 or less counts as not rated. For example, a stored 4 shows
        // CHANGE_RATING formatted with 4.
        if (rating > 0) {
            textView.setText(context.getString(R.string.CHANGE_RATING, rating));
        } else {
            textView.setText(R.string.RATE_THIS);
        }
    }

    /**
     * Sends one rating for one item and hands the returned Ratings to the bound RatingView.
     */
    private static class SetRating extends CallTask<RatingView, Ratings> {
        private final RateApi api = ApiAdapterProvider.get(GuidebookApplication.INSTANCE).create(RateApi.class);
        private final int rating;
        private final long id;
        private final String type;
        private final String productIdentifier;

        /**
         * The item's id, type and product identifier are copied here, so call() no longer needs
         * the context.
         */
        private SetRating(DetailsContext context, int rating) {
            this.rating = rating;
            this.id = context.getId();
            this.type = context.getType();
            this.productIdentifier = context.guide.getProductIdentifier();
        }

        @Override
        public void action(RatingView ratingView, Ratings ratings) {
            // Shows the server's average rather than the user's own score.
            ratingView.starsView.setRating(ratings.getAverageRating());
        }

        @Override
        public Call<Ratings> call() {
            return api.rate(rating, id, type, productIdentifier);
        }
    }
}
