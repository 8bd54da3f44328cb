package com.sydato.android.network;

import support_retrofit.client.Response;
import support_retrofit.http.Body;
import support_retrofit.http.PUT;

/**
 * Registers this device's GCM registration id and its push channels with the server.
 */
public interface GcmPushSubscriptionApi {

    /**
     * The body holds "registration_id" and "channels"; the answer is the stored subscription as
     * JSON.
     */
    @PUT("/service/v2/push-subscription/")
    Response updateSubscription(@Body Subscription subscription);

    class Subscription {
        public final String registration_id;
        public final String[] channels;

        public Subscription(String registrationId, String[] channels) {
            this.registration_id = registrationId;
            this.channels = channels;
        }
    }
}
