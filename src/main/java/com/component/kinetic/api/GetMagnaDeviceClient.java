/*
 * Connects the SDK device to a known device and reports success only after the socket is
 * Connected, the device ID matches and the "secpin" variable has been read. onConnected either
 * succeeds at once when those already hold or starts a timeout and a local connection; later
 * variable updates re-check the same conditions. The connecting flag marks an attempt in progress:
 * finish clears it and cancels the timer, and each handler checks it under the object lock, so
 * only the first outcome is reported.
 */
package com.component.kinetic.api;

import android.util.Log;

import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsFragment;
import com.component.kinetic.magnasdk.MagnaDevice;
import com.component.kinetic.magnasdk.MagnaEnum;
import com.component.kinetic.model.WifiDeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

class GetMagnaDeviceClient extends MagnaSdkClient {

    private final WifiDeviceInfo deviceInfo;

    private boolean connecting;
    private Timer timer;

    private Runnable onSuccess;
    private Runnable onError;

    GetMagnaDeviceClient(WifiDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    void setOnError(Runnable onError) {
        this.onError = onError;
    }

    @Override
    void onConnected() {
        synchronized (this) {
            connecting = true;

            // When the device is already connected and ready, no timer is scheduled and no
            // connection request is sent.
            if (connecting && isConnectedToRequiredDevice(getMagnaDevice()) && hasReadPin()) {
                finish();

                onSuccess.run();
            } else {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onTimeout();
                    }
                }, MagnaSdkAdapter.TIMEOUT);

                getMagnaDevice().connectToLocalDevice(
                        deviceInfo.getAddress(),
                        deviceInfo.getPort(),
                        deviceInfo.getDeviceId(),
                        deviceInfo.getSecretKey()
                );
            }
        }
    }

    @Override
    public void magnaDidVarsChange() {
        synchronized (this) {
            final MagnaDevice device = getMagnaDevice();

            // Success waits for the "secpin" read as well as the Connected state, so a connected
            // socket alone does not end the attempt.
            if (connecting && isConnectedToRequiredDevice(device) && hasReadPin()) {
                finish();

                onSuccess.run();
            }
        }
    }

    @Override
    public void magnaUpdateBoostDisplay() {

    }

    private boolean hasReadPin() {
        return getMagnaDevice().getVar("secpin").hasBeenRead();
    }

    /**
     * A connection to any other device ID does not count, even when the socket is Connected.
     */
    private boolean isConnectedToRequiredDevice(MagnaDevice device) {
        return device.socketState() == MagnaEnum.SocketState.Connected &&
                deviceInfo.getDeviceId().equals(device.deviceID());
    }

    @Override
    public void magnaDidError(String s) {
        synchronized (this) {
            // Errors for which shouldFailOnError returns false are ignored, leaving the attempt to
            // succeed later or time out.
            if (connecting && MagnaSdkAdapter.shouldFailOnError(s)) {
                finish();

                // Two error runnable types can take the message; any other onError runs without
                // one.
                if (onError instanceof MagnaControlActivity.DeviceConnectionErrorRunnable) {
                    ((MagnaControlActivity.DeviceConnectionErrorRunnable) onError).setErrorMessage(s);
                }

                if (onError instanceof WiFiSettingsFragment.DeviceConnectionErrorRunnable) {
                    ((WiFiSettingsFragment.DeviceConnectionErrorRunnable) onError).setErrorMessage(s);
                }

                onError.run();
            }
        }
    }

    private void onTimeout() {
        synchronized (this) {
            // Fires after MagnaSdkAdapter.TIMEOUT milliseconds on the Timer thread and reports
            // failure without setting an error message.
            if (connecting) {
                Log.i(getClass().getSimpleName(), "timeout connecting to the device");

                finish();

                onError.run();
            }
        }
    }

    private void finish() {
        connecting = false;

        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    void onDisconnected() {
        synchronized (this) {
            if (connecting) {
                finish();

                onError.run();
            }
        }
    }
}
