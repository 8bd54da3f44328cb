/*
 * Adapts SyncApi to the core ApiGenerateUpdate interface. It passes the header and since straight
 * through and returns the server's JSON unchanged.
 */
package com.sydato.android.controller.sync.remote;

import com.google.gson.JsonObject;
import com.sydato.android.core.sync.remote.ApiGenerateUpdate;
import com.sydato.android.network.SyncApi;

public class SyncApiGenerateUpdateWrapper implements ApiGenerateUpdate {

    private final SyncApi generateUpdateApi;
    private final GbstProvider gbstProvider;

    public SyncApiGenerateUpdateWrapper(SyncApi generateUpdateApi, GbstProvider gbstProvider) {
        this.generateUpdateApi = generateUpdateApi;
        this.gbstProvider = gbstProvider;
    }

    @Override
    public JsonObject generateUpdate(long since) {
        // The provider is asked on every call, so the request carries a null header while nobody
        // is signed in.
        return generateUpdateApi.generateUpdate(gbstProvider.getGbst(), since);
    }

}
