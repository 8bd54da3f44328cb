package com.sydato.android.app.activity.discovery;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;
import com.sydato.android.parsing.RecommendGuidesResponseDeserializer.RecommendGuidesResponse;

import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The guide catalogue: searching it and the guides recommended for a category and/or a place.
 * Both answer {"data": [guide, ...]} with the guide fields of the browse lists.
 */
public interface DiscoveryApi {

    @GET("/service/v2/search/")
    Call<Items> search(@Query("q") String query);

    @GET("/service/v2/search/")
    Call<Items> search(@Query("category_id") int categoryId, @Query("q") String query);

    @GET("/service/v2/recommend/")
    Call<RecommendGuidesResponse> recommendedGuides(@Query("category_id") int categoryId, @Query("limit") int limit);

    @GET("/service/v2/recommend/")
    Call<RecommendGuidesResponse> recommendedGuides(@Query("limit") int limit,
                                                    @Query("longitude") String longitude,
                                                    @Query("latitude") String latitude);

    @GET("/service/v2/recommend/")
    Call<RecommendGuidesResponse> recommendedGuides(@Query("category_id") int categoryId, @Query("limit") int limit,
                                                    @Query("longitude") String longitude,
                                                    @Query("latitude") String latitude);

    class Items {
        public List<Item> data;
    }

    /**
     * A guide found by a search; it opens the download screen as it is.
     */
    class Item implements GuideDetails {
        public long id;
        public String name;
        public String icon;
        public int guideVersion;
        @SerializedName("startDate") public Date start;
        @SerializedName("endDate") public Date end;
        public Venue venue;

        @Override public Long getId() {
            return id;
        }

        /** Not in search results: the download fetches it with the guide's info. */
        @Override public String getProductIdentifier() {
            return null;
        }

        @Override public String getName() {
            return name;
        }

        @Override public Venue getVenue() {
            return venue;
        }

        @Override public Date getStartDate() {
            return start;
        }

        @Override public Date getEndDate() {
            return end;
        }

        @Override public String getImage() {
            return icon;
        }

        @Override public Long getOwnerId() {
            return null;
        }
    }
}
