/*
 * One-method interface that a channel calls with the data its source node generated.
 */
package com.sydato.android.core.sync;

/**
 * The writing side of a node: takes the changes another node generated.
 */
public interface DataStore<T> {

    void store(T data);

}
