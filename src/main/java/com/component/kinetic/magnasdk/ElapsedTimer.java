package com.component.kinetic.magnasdk;

/**
 * Measures the time since start() (or since construction, before the first start()) on a
 * monotonic clock.
 */
class ElapsedTimer {
    private long start_ns_ = System.nanoTime();

    void start() {
        start_ns_ = System.nanoTime();
    }

    long elapsedMillisec() {
        return (System.nanoTime() - start_ns_) / 1000000L;
    }
}
