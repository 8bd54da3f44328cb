/*
 * Holds the request for the following page, or null when the list has ended. StatusRequest creates
 * it through setNext, so a null next follows a short page or an exhausted search.
 */
package com.sydato.android.network;

/**
 * Where the next page of a tweet list comes from.
 */
public class Paging {
    private final StatusRequest next;

    Paging(StatusRequest next) {
        this.next = next;
    }

    public boolean hasNext() {
        return next != null;
    }

    /** Starts loading the next page and returns its request; call only when hasNext(). */
    public StatusRequest next() {
        next.execute();
        return next;
    }
}
