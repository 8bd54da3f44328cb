/*
 * Stands in for a camera scanner. startScan runs a four-second countdown, and when it ends a fixed
 * string goes to the listener, if one is set; stopScan cancels a pending countdown.
 */
package com.sydato.android.discoverycontainer;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FakeQRScanner extends ImageView {
    private Listener listener;
    private CountDownTimer timer;

    public interface Listener {
        void onScan(String data);
    }

    /**
     * A pending countdown makes this a no-op, so repeated calls never stack timers. The ticks are
     * ignored.
     */
    public void startScan() {
        if (this.timer == null) {
            this.timer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The field is cleared before the callback so startScan can run again, even
                    // from inside onScan.
                    FakeQRScanner.this.timer = null;
                    if (FakeQRScanner.this.listener != null) {
                        FakeQRScanner.this.listener.onScan("guidebook://redeem/?code=demo2");
                    }
                }
            };
            this.timer.start();
        }
    }

    /**
     * Cancelling means no result is reported; with no pending countdown this does nothing.
     */
    public void stopScan() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public FakeQRScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
