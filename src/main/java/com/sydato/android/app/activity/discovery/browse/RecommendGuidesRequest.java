/*
 * Fetches recommended guides as a BrowseList on a background Task, choosing one of four API call
 * shapes depending on whether a category id of zero or more and a location are present. It returns
 * null when the call throws RetrofitError or yields no response.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.parsing.RecommendGuidesResponseDeserializer;
import com.sydato.android.ui.view.BrowseList;

import retrofit.Call;

import support_retrofit.RetrofitError;
import support_retrofit.SupportRetrofit;

public class RecommendGuidesRequest extends Task<BrowseList> {
    /**
     * Page size sent with every one of the four calls.
     */
    private final int limit = 20;

    private final Context context;
    private final DiscoveryApi api;
    private final int categoryId;
    private final double longitude;
    private final double latitude;

    public RecommendGuidesRequest(Context context, int categoryId, double longitude, double latitude) {
        // Only the application context is kept; it serves the API setup and the fallback resource
        // lookup.
        this.context = context.getApplicationContext();
        api = ApiUtil.newRetrofit2Api(context.getApplicationContext(), DiscoveryApi.class);
        this.categoryId = categoryId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected BrowseList execute() throws Cancelled {
        RecommendGuidesResponseDeserializer.RecommendGuidesResponse response = null;
        String lngString = null;
        String latString = null;
        // Coordinates are sent only when both are non-zero; a zero on either axis leaves both
        // strings null, so the request carries no location.
        if (longitude != 0 && latitude != 0) {
            try {
                lngString = String.valueOf(longitude);
                latString = String.valueOf(latitude);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Call<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> responseCall;
        // Precedence: category with location, then category only, then location only, then the
        // fallback category.
        if (categoryId >= 0 && !TextUtils.isEmpty(lngString) && !TextUtils.isEmpty(latString)) {
            responseCall = api.recommendedGuides(categoryId, limit, lngString, latString);
        } else if (categoryId >= 0) {
            responseCall = api.recommendedGuides(categoryId, limit);
        } else if (!TextUtils.isEmpty(lngString) && !TextUtils.isEmpty(latString)) {
            responseCall = api.recommendedGuides(limit, lngString, latString);
        } else {
            responseCall = api.recommendedGuides(getFallbackCategoryId(), limit);
        }
        try {
            response = SupportRetrofit.execute(responseCall);
        } catch (RetrofitError e) {
            response = null;
        }
        return response != null ? response.getBrowseList() : null;
    }

    /**
     * Read from an integer resource; a value of -1 there maps to category 1.
     */
    private int getFallbackCategoryId() {
        int defaultCategory = context.getResources().getInteger(R.integer.category_id);

        if (defaultCategory == -1) {
            defaultCategory = 1;
        }

        return defaultCategory;
    }
   
}
