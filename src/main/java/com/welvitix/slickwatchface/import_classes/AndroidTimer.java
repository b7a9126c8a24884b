package com.welvitix.slickwatchface.import_classes;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main thread: once started, the listener gets onTick every interval
 * (the first one an interval after start) until stop is called. Build it with Builder.
 */
public class AndroidTimer {

    public interface OnTickListener {
        /**
         * Called on the main thread with the current wall-clock time.
         */
        void onTick(long timestampInMilliseconds);
    }

    private final long intervalInMilliseconds;
    private final OnTickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is queued first, so a stop() from inside onTick cancels it.
            handler.postDelayed(this, intervalInMilliseconds);
            if (listener != null) {
                listener.onTick(System.currentTimeMillis());
            }
        }
    };

    private AndroidTimer(Builder builder) {
        this.intervalInMilliseconds = builder.timerIntervalInSeconds * 1000L;
        this.listener = builder.listener;
    }

    /**
     * Does nothing while already running.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, intervalInMilliseconds);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public static class Builder {
        private int timerIntervalInSeconds = 1;
        private OnTickListener listener;

        public Builder timerIntervalInSeconds(int seconds) {
            this.timerIntervalInSeconds = seconds;
            return this;
        }

        public Builder listener(OnTickListener listener) {
            this.listener = listener;
            return this;
        }

        public AndroidTimer build() {
            return new AndroidTimer(this);
        }
    }
}
