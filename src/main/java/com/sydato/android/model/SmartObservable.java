/*
 * Keeps a current value and pushes every change to the registered observers, in the order they
 * were added. setData and clearData store the value first and only then notify, so an observer
 * reading getData inside update sees the new value.
 */
package com.sydato.android.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one value and tells every registered observer when it is set or cleared. Observers are
 * called on the thread that changes the value; one registered twice is called once.
 */
public class SmartObservable<T> {

    /**
     * Copy-on-write, so an observer may add or remove observers during notification without an
     * exception. Such changes take effect from the next notification.
     */
    private final List<SmartObserver<T>> observers = new CopyOnWriteArrayList<>();
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyObservers();
    }

    /** Drops the value; observers get null. */
    public void clearData() {
        this.data = null;
        notifyObservers();
    }

    public void addObserver(SmartObserver<T> observer) {
        // A null observer is ignored, and duplicates are detected with equals.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(SmartObserver<T> observer) {
        observers.remove(observer);
    }

    public void deleteObservers() {
        observers.clear();
    }

    private void notifyObservers() {
        for (SmartObserver<T> observer : observers) {
            observer.update(data);
        }
    }
}
