/*
 * Immutable holder of the single identifier string by which the server knows this client.
 */
package com.calroto.transport.model;

/** The device the server knows this client as. */
public final class Device {
    private final String id;

    public Device(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
