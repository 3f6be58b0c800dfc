/*
 * Searches for reachable devices once the SDK connection is up and hands the first non-empty
 * device list to the consumer, or runs onError on a detector error, a disconnect or a timeout. A
 * Timer started in onConnected races the detector callbacks; the shared finished flag, checked
 * under the object lock, makes sure only the first outcome is reported and the timer is cancelled.
 */
package com.component.kinetic.api;

import android.util.Log;

import com.component.kinetic.function.Consumer;
import com.component.kinetic.model.WifiDeviceInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class FindAvailableMagnaDevicesClient extends MagnaSdkClient {

    /**
     * Milliseconds passed to Timer.schedule, so the search gives up after 10 seconds.
     */
    private static final long TIMEOUT = 10000L;

    private boolean finished;
    private Timer timer;

    private Consumer<List<WifiDeviceInfo>> consumer;
    private Runnable onError;

    void setConsumer(Consumer<List<WifiDeviceInfo>> consumer) {
        this.consumer = consumer;
    }

    void setOnError(Runnable onError) {
        this.onError = onError;
    }

    @Override
    void onConnected() {
        synchronized (this) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, TIMEOUT);
        }

        // Devices already known to the detector are reported at once; only an empty list starts a
        // fresh search, whose results arrive through magnaDevicesDidChange.
        final List<WifiDeviceInfo> availableDeviceInfos = MagnaSdkAdapter.getAvailableDevicesFromDetector(getMagnaDetector());

        if (!availableDeviceInfos.isEmpty()) {
            consumer.accept(availableDeviceInfos);

            finish();
        } else {
            getMagnaDetector().issueSearch();
        }
    }

    @Override
    public void magnaDevicesDidChange() {
        synchronized (this) {
            if (!finished) {
                final List<WifiDeviceInfo> availableDeviceInfos = MagnaSdkAdapter.getAvailableDevicesFromDetector(getMagnaDetector());

                if (!availableDeviceInfos.isEmpty()) {
                    consumer.accept(availableDeviceInfos);

                    finish();
                }
            }
        }
    }

    @Override
    public void magnaDetectorError(String s) {
        synchronized (this) {
            if (!finished) {
                // Marking finished before running onError keeps a later callback or the timer from
                // reporting a second outcome.
                finish();

                onError.run();
            }
        }
    }

    @Override
    public void magnaUpdateBoostDisplay() {

    }

    /**
     * Runs on the Timer's own thread, hence the lock.
     */
    private void onTimeout() {
        synchronized (this) {
            if (!finished) {
                Log.i(getClass().getSimpleName(), "timeout searching for the devices");

                finish();

                onError.run();
            }
        }
    }

    private void finish() {
        finished = true;

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    void onDisconnected() {
        synchronized (this) {
            if (!finished) {
                finish();

                onError.run();
            }
        }
    }
}
