/*
 * Static helpers for the guide screens: reading id extras whatever their type, inflating and
 * binding track rows, and building a sample track.
 */
package com.sydato.android.app.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.app.activity.guide.details.session.TrackView;
import com.sydato.android.guide.GuideTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the guide screens.
 */
public final class Util {

    private Util() {
    }

    /**
     * Reads a numeric extra whichever way it was put: long, int or numeric string (uri launchers
     * and list screens differ). Missing or unreadable values give -1.
     */
    public static long getLong(Intent intent, String key) {
        return intent == null ? -1 : getLong(intent.getExtras(), key);
    }

    public static long getLong(Bundle extras, String key) {
        // A null bundle and a missing key both leave value null, which falls through to -1.
        final Object value = extras == null ? null : extras.get(key);
        if (value instanceof Number) {
            // Any Number is accepted, so an int extra of 42 gives 42L and a Double of 3.9 is
            // truncated to 3.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Whitespace is trimmed first, so " 42 " gives 42, while "abc" fails and gives -1.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Inflates one TrackView per track from the given layout, binds it and adds it to parent.
     */
    public static List<TrackView> setTracks(LayoutInflater inflater, ViewGroup parent, List<GuideTrack> tracks, int layout) {
        final List<TrackView> views = new ArrayList<TrackView>();
        for (GuideTrack track : tracks) {
            // attachToRoot is false, so inflate returns the row itself, which the cast needs. The
            // row is added to parent by hand after it is bound.
            final TrackView view = (TrackView) inflater.inflate(layout, parent, false);
            view.bind(track);
            parent.addView(view);
            views.add(view);
        }
        return views;
    }

    /**
     * A sample track for the layout editor.
     */
    public static GuideTrack testTrack(String name) {
        return new GuideTrack(null, name, "#3F7FBF", null, false);
    }
}
