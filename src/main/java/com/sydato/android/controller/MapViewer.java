/*
 * Implemented by MapViewerFactory's default launcher and by any viewer registered there for a
 * guide.
 */
package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.model.MapParams;

/**
 * Shows a guide map, optionally with one of its locations selected.
 */
public interface MapViewer {
    void viewMap(MapParams params, Context context);
}
