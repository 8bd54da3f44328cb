/*
 * Splits work into a background step and a main-thread step, which Tasks calls in that order with
 * the first step's result.
 */
package com.sydato.android.thread;

/**
 * Work for {@link Tasks}: task() runs on a background thread, then action() gets its result on
 * the main thread together with the object the task was started for.
 */
public interface Task<OBJECT, DATA> {
    DATA task();

    void action(OBJECT object, DATA result);
}
