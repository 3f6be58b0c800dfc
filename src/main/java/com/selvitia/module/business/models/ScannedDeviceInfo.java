/*
 * Immutable holder of one scan result: the device's ID, an int type, its network address and a
 * name to show. Scanners pass lists of these to their callbacks and to
 * DeviceStatusScanner.startScanning.
 */
package com.selvitia.module.business.models;

/**
 * A device found by a component's scanner.
 */
public class ScannedDeviceInfo {

    private final String deviceId;
    private final int type;
    private final String address;
    private final String displayName;

    public ScannedDeviceInfo(String deviceId, int type, String address, String displayName) {
        this.deviceId = deviceId;
        this.type = type;
        this.address = address;
        this.displayName = displayName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }
}
