package com.welvitix.slickwatchface.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * One app-wide Otto bus. Subscribers register and unregister on the main thread; events posted
 * from any other thread are handed to the main looper, so subscribers always run there.
 */
public class OttoUtils {

    private static final Bus bus = new Bus(ThreadEnforcer.MAIN);

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public static void postEvent(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
