/*
 * Single callback method; LayerChangeEvent carries the details of what changed.
 */
package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

/** Receives change events on the main thread. */
public interface LayerChangeEventListener {
    void onEventMainThread(LayerChangeEvent event);
}
