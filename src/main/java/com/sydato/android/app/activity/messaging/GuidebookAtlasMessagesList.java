/*
 * Atlas message list that, when the base class throws IllegalArgumentException while building a
 * cell, deletes the offending message instead.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.util.AttributeSet;

import com.calroto.atlas.AtlasMessagesList;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;

public class GuidebookAtlasMessagesList extends AtlasMessagesList {

    public GuidebookAtlasMessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GuidebookAtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidebookAtlasMessagesList(Context context) {
        super(context);
    }

    /**
     * The exception is caught here and does not reach the caller; the message is removed with
     * ALL_PARTICIPANTS mode, so the deletion applies to every participant, not only this device.
     */
    @Override
    protected void buildCellForMessage(Message msg, ArrayList<Cell> cells) {
        try {
            super.buildCellForMessage(msg, cells);
        } catch(IllegalArgumentException e) {
            // delete the message that no cell could be built for
            msg.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        }
    }
}
