/*
 * Declares three asynchronous POST endpoints for an external service: one requests a sync, one
 * authorizes, and one fetches the sync status. Each sends the session token in the AUTHORIZATION
 * header with an ExternalSyncData JSON body. Each reports through a Callback typed Void, so no
 * response body is read.
 */
package com.sydato.android.network;

import com.google.gson.annotations.SerializedName;

import support_retrofit.Callback;
import support_retrofit.http.Body;
import support_retrofit.http.Header;
import support_retrofit.http.POST;

public interface ExternalSyncApi {
    String SYNC_PATH = "/ua/v2/external-service-sync-request/";
    String AUTHORIZE_PATH = "/ua/v2/external-service-to-guideuser/";
    String GET_SYNC_STATUS = "/ua/v2/external-service-sync-status/";

    static class ExternalSyncData {
        @SerializedName("external_service")
        private String externalService;
        private int guide;
        @SerializedName("external_uid")
        private String externalUid;
        @SerializedName("external_password")
        private String password;

        public ExternalSyncData(String externalService, int guide, String externalUid,
                String password) {
            this.externalService = externalService;
            this.guide = guide;
            this.externalUid = externalUid;
            this.password = password;
        }

        public ExternalSyncData(String externalService, int guide) {
            this.externalService = externalService;
            this.guide = guide;
        }

        public ExternalSyncData(String externalService) {
            this.externalService = externalService;
        }
    }

    static final String HTTP_AUTHORIZATION_HEADER = "AUTHORIZATION";

    @POST(SYNC_PATH)
    void sync(@Header("AUTHORIZATION") String sessionToken,
              @Body ExternalSyncData data, Callback<Void> callback);

    @POST(AUTHORIZE_PATH)
    void authorize(@Header("AUTHORIZATION") String sessionToken,
                   @Body ExternalSyncData body, Callback<Void> callback);

    @POST(GET_SYNC_STATUS)
    void getSyncStatus(@Header("AUTHORIZATION") String sessionToken,
                   @Body ExternalSyncData body, Callback<Void> callback);

}
