/*
 * Bundles two channels over the same data type so callers can sync either direction by name; the
 * two directions run independently and in any order.
 */
package com.sydato.android.core.sync;

/**
 * Joins two nodes with a channel each way: left copies remote into local (down), right copies local
 * into remote (up).
 */
public class Edge<T> {

    private final Channel<T> left;

    private final Channel<T> right;

    public Edge(Channel<T> left, Channel<T> right) {
        this.left = left;
        this.right = right;
    }

    public void syncLeft() {
        left.sync();
    }

    public void syncRight() {
        right.sync();
    }

}
