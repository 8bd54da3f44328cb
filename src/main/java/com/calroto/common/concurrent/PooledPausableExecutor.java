/*
 * Names and sizes a pausable pool that runs up to maxThreads tasks in parallel under one shared
 * pause flag.
 */
package com.calroto.common.concurrent;

import java.util.concurrent.TimeUnit;

/** Pausable executor running up to maxThreads tasks at once. */
public class PooledPausableExecutor extends PausableExecutor {
    public PooledPausableExecutor(String name, int maxThreads, long keepAlive, TimeUnit unit) {
        super(name, maxThreads, keepAlive, unit);
    }
}
