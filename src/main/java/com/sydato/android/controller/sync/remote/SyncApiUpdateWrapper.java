/*
 * Sends a JSON update to the sync API together with the push registration ID and the current gbst
 * value, and skips the call when the payload carries no objects.
 */
package com.sydato.android.controller.sync.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.controller.Push;
import com.sydato.android.core.sync.remote.ApiUpdate;
import com.sydato.android.network.SyncApi;

public class SyncApiUpdateWrapper implements ApiUpdate {

    private final SyncApi updateApi;
    private final GbstProvider gbstProvider;

    public SyncApiUpdateWrapper(SyncApi updateApi, GbstProvider gbstProvider) {
        this.updateApi = updateApi;
        this.gbstProvider = gbstProvider;
    }

    @Override
    public void update(JsonObject json) {
        if (!isEmpty(json)) {
            String gbst = gbstProvider.getGbst();
            updateApi.update(Push.get(GuidebookApplication.INSTANCE).getRegID(), gbst, json);
        }
    }

    /**
     * Counts as empty when there is no "objects" member, when the member is not an array, or when
     * it is an empty array; so {"objects": []} and {"objects": {}} are both skipped.
     */
    private static boolean isEmpty(JsonObject json) {
        JsonElement objects = json.get("objects");
        return objects == null || !objects.isJsonArray() || objects.getAsJsonArray().size() == 0;
    }

}
