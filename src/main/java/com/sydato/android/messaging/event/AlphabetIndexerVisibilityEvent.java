/*
 * Message holding one boolean, fixed at construction, that says whether to show; unlike its
 * siblings it does not extend Event.
 */
package com.sydato.android.messaging.event;

public class AlphabetIndexerVisibilityEvent {

    private boolean mShow;

    public AlphabetIndexerVisibilityEvent(boolean show) {
        this.mShow = show;
    }

    public boolean getShouldShow() {
        return this.mShow;
    }
}
