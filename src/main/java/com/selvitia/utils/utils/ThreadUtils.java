package com.selvitia.utils.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static Handler sMainThreadHandler;

    public static synchronized Handler getMainThreadHandler() {
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return sMainThreadHandler;
    }

    /**
     * Runs at once on the main thread, or is posted to it from any other thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainThreadHandler().post(runnable);
        }
    }
}
