package com.component.kinetic.magnasdk;

import java.util.Date;

/**
 * One unit found by discovery, as listed by MagnaDetector.deviceList().
 */
public class MagnaDeviceInfo {
    public String address;
    public int port;
    public String deviceId;
    public String displayName;
    public String location;
    public Date last_seen;
}
