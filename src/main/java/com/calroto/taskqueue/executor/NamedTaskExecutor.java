/*
 * A TaskExecutor fixed at one thread, so tasks run one at a time in submission order.
 */
package com.calroto.taskqueue.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Serial task executor whose thread carries the given name; the thread ends after keepAlive idle. */
public class NamedTaskExecutor extends TaskExecutor {
    public NamedTaskExecutor(final String name, long keepAlive, TimeUnit unit) {
        super(1, keepAlive, unit, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every thread this factory makes gets the same name.
                return new Thread(r, name);
            }
        });
    }
}
