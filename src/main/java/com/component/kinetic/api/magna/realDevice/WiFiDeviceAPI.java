package com.component.kinetic.api.magna.realDevice;

import android.content.Context;

import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.function.Consumer;
import com.component.kinetic.model.WifiDeviceInfo;

import java.util.List;

/**
 * Access to Magna units: the real SDK adapter and the dummy one both extend it, and
 * WiFiDeviceConnectionProvider hands out the one in use.
 */
public abstract class WiFiDeviceAPI {

    public abstract void start(Context context);

    public abstract void stop(Context context);

    public abstract void connectToDevice(WifiDeviceInfo device, Consumer<WifiDevice> connected, Runnable onError);

    public abstract void connectToDevice(String id, String admkey, Consumer<WifiDevice> connected, Runnable onError);

    public abstract void checkDeviceIsAvailable(WifiDeviceInfo device, Runnable success, Runnable error);

    public abstract List<WifiDeviceInfo> getAvailableWifiDevices();

    public abstract void findAvailableWifiDevices(Consumer<List<WifiDeviceInfo>> onFound, Runnable error);
}
