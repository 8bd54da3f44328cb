/*
 * A single-thread pausable executor, so tasks run one at a time in the order the queue received
 * them.
 */
package com.calroto.common.concurrent;

import java.util.concurrent.TimeUnit;

/** Pausable executor running one task at a time, in submission order. */
public class SerialPausableExecutor extends PausableExecutor {
    public SerialPausableExecutor(String name, long keepAlive, TimeUnit unit) {
        super(name, 1, keepAlive, unit);
    }
}
