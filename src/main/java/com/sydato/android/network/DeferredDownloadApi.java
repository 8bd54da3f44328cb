package com.sydato.android.network;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.GET;

/**
 * Asks whether a guide link is waiting for this install; the body is that link, empty when none.
 */
public interface DeferredDownloadApi {

    @GET("/deferred-download/")
    Call<ResponseBody> getDeferredDownloadGuide();
}
