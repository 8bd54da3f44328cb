/*
 * Immutable pairing of a data store and an update generator for one side of a sync; a channel
 * reads from one node's generator and writes into another node's store.
 */
package com.sydato.android.core.sync;

/**
 * One side of an edge (the local database or the server), able to give its changes and take the
 * other side's.
 */
public class Node<T> {

    private final DataStore<T> dataStore;

    private final UpdateGenerator<T> updateGenerator;

    public Node(DataStore<T> dataStore, UpdateGenerator<T> updateGenerator) {
        this.dataStore = dataStore;
        this.updateGenerator = updateGenerator;
    }

    public DataStore<T> getDataStore() {
        return dataStore;
    }

    public UpdateGenerator<T> getUpdateGenerator() {
        return updateGenerator;
    }

}
