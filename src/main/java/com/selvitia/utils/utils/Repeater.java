package com.selvitia.utils.utils;

/**
 * Runs a task on the main thread at start and then every interval, until stop.
 */
public class Repeater {

    private final Runnable mTask;
    private final long mIntervalMillis;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTask.run();
            ThreadUtils.getMainThreadHandler().postDelayed(this, mIntervalMillis);
        }
    };

    public Repeater(Runnable task, long intervalMillis) {
        mTask = task;
        mIntervalMillis = intervalMillis;
    }

    public void start() {
        ThreadUtils.getMainThreadHandler().removeCallbacks(mTick);
        ThreadUtils.getMainThreadHandler().post(mTick);
    }

    public void stop() {
        ThreadUtils.getMainThreadHandler().removeCallbacks(mTick);
    }
}
