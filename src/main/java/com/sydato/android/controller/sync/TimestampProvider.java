/*
 * A one-method time source, so the time stamped on edits can be fixed.
 */
package com.sydato.android.controller.sync;

/** Source of the "edited" time stamped on synced rows (epoch millis); tests pass a fixed one. */
public interface TimestampProvider {

    long getTimestamp();
}
