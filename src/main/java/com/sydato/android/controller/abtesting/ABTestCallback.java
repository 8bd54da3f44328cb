/*
 * Receives the outcome of an asynchronous variation request: the assigned variation on success, or
 * a bare error signal.
 */
package com.sydato.android.controller.abtesting;

public interface ABTestCallback {
    public void onComplete(ABVariation variation);
    public void onError();
}
