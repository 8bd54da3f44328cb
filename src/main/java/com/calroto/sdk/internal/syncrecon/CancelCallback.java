/*
 * Stateless callback; implementations decide what isCancelled reports and what stop halts.
 */
package com.calroto.sdk.internal.syncrecon;

/** Lets long sync work ask whether it was cancelled, and stop the whole sync. */
public interface CancelCallback {
    boolean isCancelled();

    void stop();
}
