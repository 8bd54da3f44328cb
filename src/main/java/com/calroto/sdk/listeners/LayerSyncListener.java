/*
 * Brackets each sync with before and after calls; onSyncError can report several exceptions at
 * once as a list.
 */
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import java.util.List;

/** Follows syncs with the server. */
public interface LayerSyncListener {
    void onBeforeSync(LayerClient client);

    void onAfterSync(LayerClient client);

    void onSyncError(LayerClient client, List<LayerException> exceptions);
}
