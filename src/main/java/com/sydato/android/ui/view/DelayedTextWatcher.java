/*
 * Delays a TextWatcher's afterTextChanged. Each change cancels the pending callback and posts a
 * new one on the main looper. With a delay of 300 ms and keys typed at 0, 100 and 200 ms,
 * afterTextChangedDelayed runs once at 500 ms.
 */
package com.sydato.android.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports a change only once the text has stayed the same for the given delay,
 * so a burst of keystrokes gives one call.
 */
public abstract class DelayedTextWatcher implements TextWatcher {

    private final int delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the latest Editable is kept; the delayed call gets whatever text it holds when it runs.
     */
    private Editable pending;

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            afterTextChangedDelayed(pending);
        }
    };

    public DelayedTextWatcher(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public abstract void afterTextChangedDelayed(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        pending = s;
        // Cancels the callback for the earlier keystroke, so only the last one in a burst posts.
        handler.removeCallbacks(notifier);
        handler.postDelayed(notifier, delayMillis);
    }
}
