package com.selvitia.module.business.scanner.global;

import com.selvitia.module.business.models.ScannedDeviceInfo;

import java.util.List;

/**
 * Finds a component's devices on the network and reports them to its callback.
 */
public abstract class Scanner {

    public interface Callback {

        void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> scannedDeviceInfoList);

        /**
         * Stored device data changed; the stored devices should be read again.
         */
        void resetDeviceList();
    }

    private Callback mCallback;

    public abstract void start();

    public abstract void stop();

    public abstract List<ScannedDeviceInfo> getAvailableDevices();

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }
}
