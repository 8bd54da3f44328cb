/*
 * Callback that SmartObservable invokes with its current value, which is null after a clear.
 */
package com.sydato.android.model;

/**
 * Receives the new value each time a SmartObservable's data is set or cleared.
 */
public interface SmartObserver<T> {
    void update(T data);
}
