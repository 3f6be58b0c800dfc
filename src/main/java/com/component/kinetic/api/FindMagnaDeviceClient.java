/*
 * Finds one device that passes a filter and opens a local connection to it with the given secret
 * key, handing the consumer a WifiDeviceInfo once the socket reports Connected. onConnected starts
 * a timeout and checks the detector's current list, otherwise issuing a search; matches arriving
 * via magnaDevicesDidChange start the connection. The connecting and finished flags, read and
 * written under the object lock, route each SDK callback: list changes are ignored once a
 * connection is under way, socket errors and state changes only count while connecting, and only
 * the first outcome is delivered.
 */
package com.component.kinetic.api;

import android.util.Log;

import com.component.kinetic.NewDeviceConnectionHelper;
import com.component.kinetic.function.Consumer;
import com.component.kinetic.function.Predicate;
import com.component.kinetic.magnasdk.MagnaDeviceInfo;
import com.component.kinetic.magnasdk.MagnaEnum;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.utils.VolutionUtils;

import java.util.Timer;
import java.util.TimerTask;

class FindMagnaDeviceClient extends MagnaSdkClient {

    /**
     * Sent to the device when connecting and also put into the WifiDeviceInfo passed to the
     * consumer.
     */
    private final String secretKey;
    private final Predicate<MagnaDeviceInfo> deviceFilter;

    /**
     * The device being connected to, kept so magnaDidChangeState can build its result.
     */
    private MagnaDeviceInfo deviceInfo;

    private boolean connecting;
    private boolean finished;

    private Timer timer;

    private Consumer<WifiDeviceInfo> consumer;
    private Runnable onError;

    FindMagnaDeviceClient(String secretKey, Predicate<MagnaDeviceInfo> deviceFilter) {
        this.secretKey = secretKey;
        this.deviceFilter = deviceFilter;
    }

    void setConsumer(Consumer<WifiDeviceInfo> consumer) {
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
            }, MagnaSdkAdapter.TIMEOUT);
        }

        // Checking the existing list first avoids waiting for a search when the device is already
        // known.
        final MagnaDeviceInfo deviceInfo = findDevice();

        if (deviceInfo != null) {
            connectToDevice(deviceInfo);
        } else {
            getMagnaDetector().issueSearch();
        }
    }

    @Override
    public void magnaDevicesDidChange() {
        synchronized (this) {
            // Skipping while connecting keeps a second matching device from restarting the
            // connection to another target.
            if (!connecting && !finished) {
                final MagnaDeviceInfo deviceInfo = findDevice();

                if (deviceInfo != null) {
                    connectToDevice(deviceInfo);
                }
            }
        }
    }

    @Override
    public void magnaDetectorError(String s) {
        synchronized (this) {
            if (!finished) {
                finish();

                onError.run();
            }
        }
    }

    @Override
    public void magnaDidError(String s) {
        synchronized (this) {
            if (connecting && !finished) {
                finish();

                // Only this runnable type carries a message; any other onError runs without one.
                if (onError instanceof NewDeviceConnectionHelper.DeviceConnectionErrorRunnable) {
                    ((NewDeviceConnectionHelper.DeviceConnectionErrorRunnable) onError).setErrorMessage(s);
                }

                onError.run();
            }
        }
    }

    @Override
    public void magnaDidChangeState(MagnaEnum.SocketState state) {
        synchronized (this) {
            if (connecting && !finished) {
                if (state == MagnaEnum.SocketState.Connected) {
                    finish();

                    // finish runs first so the timer cannot report an error after success was
                    // delivered.
                    consumer.accept(new WifiDeviceInfo(deviceInfo, secretKey));
                }
            }
        }
    }

    @Override
    public void magnaUpdateBoostDisplay() {

    }

    private void connectToDevice(MagnaDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;

        synchronized (this) {
            connecting = true;

            // The address is normalized before use; the port, ID and key come straight from the
            // detector entry and the constructor.
            getMagnaDevice().connectToLocalDevice(
                    VolutionUtils.normalizeKineticIpAddress(deviceInfo.address),
                    deviceInfo.port,
                    deviceInfo.deviceId,
                    secretKey
            );
        }
    }

    /**
     * Returns the first entry the filter accepts, in detector list order, or null when none match
     * or the list is empty.
     */
    private MagnaDeviceInfo findDevice() {
        for (MagnaDeviceInfo deviceInfo : getMagnaDetector().deviceList()) {
            if (deviceFilter.test(deviceInfo)) {
                return deviceInfo;
            }
        }

        return null;
    }

    private void onTimeout() {
        synchronized (this) {
            if (!finished) {
                Log.i(getClass().getSimpleName(), "timeout searching for the device");

                // Cancelling the timer that is firing ends its thread once this task returns.
                connecting = false;
                finish();

                if (onError instanceof NewDeviceConnectionHelper.DeviceConnectionErrorRunnable) {
                    ((NewDeviceConnectionHelper.DeviceConnectionErrorRunnable) onError).setErrorMessage("timeout searching for the device");
                }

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
            // A disconnect before any outcome counts as failure, without an error message.
            if (!finished) {
                finish();

                onError.run();
            }
        }
    }
}
