/*
 * A CallTask whose call builds the rating-summary request for one object, identified by the
 * guide's product identifier, a type and an id. Subclasses decide what to do with the returned
 * Ratings.
 */
package com.sydato.android.app.activity.guide.details;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.model.Ratings;
import com.sydato.android.network.ApiAdapterProvider;
import com.sydato.android.network.RateApi;
import com.sydato.android.thread.CallTask;

import retrofit.Call;

/**
 * Fetches the rating summary of one guide object; subclasses draw it in their action.
 */
public abstract class GetRating<T> extends CallTask<T, Ratings> {
    private final RateApi api = ApiAdapterProvider.get(GuidebookApplication.INSTANCE).create(RateApi.class);
    private final String productIdentifier;
    private final String type;
    private final long id;

    protected GetRating(DetailsContext context) {
        // Takes the type string ("guide", "event" or "poi") and the id straight from the details
        // context.
        this(context.guide.getProductIdentifier(), context.getType(), context.getId());
    }

    protected GetRating(String productIdentifier, String type, long id) {
        this.productIdentifier = productIdentifier;
        this.type = type;
        this.id = id;
    }

    @Override
    public Call<Ratings> call() {
        // The API takes the id before the type, unlike the constructor's order.
        return api.getRatings(productIdentifier, id, type);
    }
}
