/*
 * Small replacement written for this project: the original com.zhangyf.library
 * is not served by any package registry. Ticks on the main thread and reports the time left
 * in the current TOTP time step.
 */
package com.zhangyf.library.utils;

import android.os.Handler;
import android.os.Looper;

public class TotpCountdownTask {

    public interface Listener {
        void onTotpCountdown(long millisRemaining);

        void onTotpCounterValueChanged();
    }

    private final long remainingTimeNotificationPeriod;
    private final long timeStepMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean stopped;
    private boolean hasLastCounter;
    private long lastCounter;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /**
     * @param remainingTimeNotificationPeriod time between notifications, in milliseconds
     * @param timeStep                        TOTP time step, in seconds
     */
    public TotpCountdownTask(long remainingTimeNotificationPeriod, long timeStep) {
        this.remainingTimeNotificationPeriod = remainingTimeNotificationPeriod;
        this.timeStepMillis = timeStep * 1000L;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Notifies the listener now, then every notification period until {@link #stop()}. */
    public void startAndNotifyListener() {
        if (stopped) {
            return;
        }
        handler.removeCallbacks(tickRunnable);
        tick();
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(tickRunnable);
    }

    private void tick() {
        if (stopped || timeStepMillis <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long counter = now / timeStepMillis;
        if (!hasLastCounter || counter != lastCounter) {
            hasLastCounter = true;
            lastCounter = counter;
            if (listener != null) {
                listener.onTotpCounterValueChanged();
            }
        }
        if (!stopped && listener != null) {
            listener.onTotpCountdown((counter + 1) * timeStepMillis - now);
        }
        if (!stopped) {
            handler.postDelayed(tickRunnable, remainingTimeNotificationPeriod);
        }
    }
}
