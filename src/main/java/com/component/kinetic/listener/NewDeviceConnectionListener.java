package com.component.kinetic.listener;

import com.component.kinetic.api.WifiDevice;

/**
 * Results of NewDeviceConnectionHelper's search for a unit not yet stored.
 */
public interface NewDeviceConnectionListener {

    void onNewDeviceFound(WifiDevice wifiDevice);

    void onNoNewDevicesFound();

    void showErrorMessage(String errorMessage);
}
