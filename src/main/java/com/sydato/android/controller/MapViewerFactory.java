/*
 * Keeps a per-guide registry of map viewers, so a map already on screen can take requests for its
 * guide instead of a new map screen opening.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.sydato.android.app.activity.MapActivity;
import com.sydato.android.model.MapParams;

/**
 * Gives the map viewer of a guide: the map screen showing that guide when one is registered, or
 * else one that opens the map screen.
 */
public class MapViewerFactory {

    /**
     * Keyed by guide id; all access goes through the synchronized static methods.
     */
    private static final SparseArray<MapViewer> VIEWERS = new SparseArray<>();

    private static final MapViewer ACTIVITY_VIEWER = new MapViewer() {
        @Override
        public void viewMap(MapParams params, Context context) {
            Intent intent = new Intent(context, MapActivity.class);
            params.setAsExtras(intent);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    };

    /**
     * Falls back to ACTIVITY_VIEWER when nothing is registered, so callers never get null.
     */
    public static synchronized MapViewer getViewer(int guideId) {
        MapViewer viewer = VIEWERS.get(guideId);
        return viewer != null ? viewer : ACTIVITY_VIEWER;
    }

    /**
     * A registered viewer stays referenced here until removeViewer is called for its guide.
     */
    public static synchronized void setViewer(int guideId, MapViewer viewer) {
        VIEWERS.put(guideId, viewer);
    }

    public static synchronized void removeViewer(int guideId) {
        VIEWERS.remove(guideId);
    }
}
