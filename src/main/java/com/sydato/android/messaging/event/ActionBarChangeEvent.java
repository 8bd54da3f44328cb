/*
 * Event carrying one int visibility value, fixed at construction and returned unchanged.
 */
package com.sydato.android.messaging.event;

public class ActionBarChangeEvent extends Event {

    private int mVisibility;

    public ActionBarChangeEvent(int visibility) {
        mVisibility = visibility;
    }

    public int getVisibility() {
        return mVisibility;
    }
}
