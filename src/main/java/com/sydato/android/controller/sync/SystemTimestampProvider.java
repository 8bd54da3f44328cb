/*
 * The live TimestampProvider: reads System.currentTimeMillis on every call, so its values follow
 * changes to the device clock.
 */
package com.sydato.android.controller.sync;

/** The device clock, in epoch millis. */
public class SystemTimestampProvider implements TimestampProvider {

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
