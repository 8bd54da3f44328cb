/*
 * Returns a new random UUID in its 36-character text form on every call; it holds no state.
 */
package com.sydato.android.controller.sync;

import java.util.UUID;

/** Makes the ids of rows created on the device (random UUIDs, so they never clash with the server's). */
public class UUIDGenerator {

    public String generate() {
        return UUID.randomUUID().toString();
    }
}
