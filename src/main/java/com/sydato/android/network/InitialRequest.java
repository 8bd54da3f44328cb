/*
 * Builds the discovery screen's first CategoryRequest from fixed arguments plus the context,
 * adding no behavior of its own.
 */
package com.sydato.android.network;

import android.content.Context;

/**
 * The first browse request of the discovery screen: all categories, with no filter.
 */
public class InitialRequest extends CategoryRequest {

    public InitialRequest(Context context) {
        super(-1, "", context);
    }
}
