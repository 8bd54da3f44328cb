package com.sydato.android.network;

import com.google.gson.JsonObject;

import support_retrofit.http.Body;
import support_retrofit.http.PUT;

/**
 * Registers this device's GCM registration id and its push channels with the server.
 */
public interface GcmPushSubscriptionApi {

    /**
     * The body holds "registration_id", "app_id" and the "channels" array, which replaces the
     * device's earlier channels; the answer is the stored subscription.
     */
    @PUT("/service/v2/push-subscription/")
    JsonObject updateSubscription(@Body JsonObject subscription);
}
