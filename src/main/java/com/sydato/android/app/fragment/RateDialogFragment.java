/*
 * Rating dialog for one session or place. create puts the product identifier, type and id into the
 * arguments. onCreateView builds the RateView and refreshes the current-rating text from them.
 * Whoever handles the positive button reads getRating.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.CurrentRatingTextView;
import com.sydato.android.ui.view.RateView;

/**
 * Lets the user pick one to five stars for a session or place, above the current average; the
 * listener stores and sends the pick.
 */
public class RateDialogFragment extends YesNoDialogFragment {
    private static final String PRODUCT_IDENTIFIER = "productIdentifier";
    private static final String TYPE = "type";
    private static final String ID = "id";

    private RateView rateView;

    public static RateDialogFragment create(String productIdentifier, String type, long id) {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_IDENTIFIER, productIdentifier);
        args.putString(TYPE, type);
        args.putLong(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public int getRating() {
        // Gives 0 before the dialog's view exists.
        return rateView == null ? 0 : rateView.getRating();
    }

    @Override public int getTitle() {
        return R.string.RATE_THIS;
    }

    @Override public int getPositiveText() {
        return R.string.SUBMIT;
    }

    @Override public int getNegativeText() {
        return android.R.string.cancel;
    }

    @Override public int getLayout() {
        return R.layout.dialog_rate;
    }

    /**
     * Called by the base dialog with the inflated R.layout.dialog_rate. Every argument set by
     * create is needed here.
     */
    @Override public void onCreateView(View view) {
        Bundle args = getArguments();
        String type = args.getString(TYPE);
        long id = args.getLong(ID);
        rateView = new RateView(view, type, id);
        ((CurrentRatingTextView) view.findViewById(R.id.current_rating)).refresh(args.getString(PRODUCT_IDENTIFIER), type, id);
    }
}
