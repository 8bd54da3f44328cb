/*
 * Common base of the public models; each subclass pins getType to one Type value.
 */
package com.calroto.sdk.messaging;

import android.net.Uri;

/** Anything the SDK syncs: conversations, messages and their parts, each with a Uri id. */
public abstract class LayerObject {
    public enum Type {
        CONVERSATION,
        MESSAGE,
        MESSAGE_PART
    }

    public abstract Uri getId();

    public abstract Type getType();
}
