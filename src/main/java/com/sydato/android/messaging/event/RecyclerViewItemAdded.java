/*
 * Event carrying the int position of an added item, fixed at construction.
 */
package com.sydato.android.messaging.event;

public class RecyclerViewItemAdded extends Event {
    int mPosition;

    public RecyclerViewItemAdded(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
