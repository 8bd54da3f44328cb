/*
 * Callback that a MessageManager invokes, with no arguments, when a message arrives under a key it
 * was registered for.
 */
package com.sydato.android.core.messaging;

/**
 * Told when a message is sent under a key it was registered for.
 */
public interface MessageListener {

    void onMessage();

}
