package com.selvitia.module.business.scanner.status;

import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;

import java.util.List;

/**
 * Checks whether a stored device can be reached and reports it to its callback, possibly from a
 * background thread.
 */
public abstract class DeviceStatusScanner {

    public interface Callback {

        void updateDeviceStatus(VolutionDevice device, int position, boolean reachable);
    }

    private Callback mCallback;

    public abstract void startScanning(List<ScannedDeviceInfo> scannedDeviceInfos, VolutionDevice device, int itemPosition);

    public abstract void stopScanning();

    public abstract int getDeviceType();

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }
}
