/*
 * Implements the Wi-Fi device API with no network traffic: start and stop do nothing, and
 * connecting yields a WifiDeviceImpl on the main thread one second later. Availability checks also
 * succeed after one second. Discovery ends at once through its timeout callback with nothing
 * found.
 */
package com.component.kinetic.api.magna.dummy;

import android.content.Context;

import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.api.magna.realDevice.WiFiDeviceAPI;
import com.component.kinetic.function.Consumer;
import com.component.kinetic.magnasdk.MagnaDeviceInfo;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

public class DummyWiFiDeviceApiAdapter extends WiFiDeviceAPI {

    @SuppressWarnings("unused")
    private final Context mContext;

    public DummyWiFiDeviceApiAdapter(final Context context) {
        mContext = context;
    }

    @Override
    public void start(final Context context) {

    }

    @Override
    public void stop(final Context context) {

    }

    @Override
    public void connectToDevice(
            final WifiDeviceInfo deviceInfo,
            final Consumer<WifiDevice> deviceConsumer, final Runnable onError) {
        // The consumer runs from the main-thread handler about 1000 ms later, so the caller never
        // receives the device inside this call, and onError is not run.
        ThreadUtils.getMainThreadHandler().postDelayed(
                () -> deviceConsumer.accept(new WifiDeviceImpl(deviceInfo)), 1000);
    }

    @Override
    public void connectToDevice(
            final String deviceId, final String commissioningSecretKey, final Consumer<WifiDevice> deviceConsumer,
            final Runnable onError) {

        // The info comes from the commissioning key alone, which serves as the device id and in
        // the name; for example key "ab12" gives id "ab12" and display name "Magna ab12".
        final MagnaDeviceInfo magnaDeviceInfo = new MagnaDeviceInfo();
        magnaDeviceInfo.location = "nowhere";
        magnaDeviceInfo.displayName = "Magna " + commissioningSecretKey;
        magnaDeviceInfo.address = "";
        magnaDeviceInfo.port = 0;
        magnaDeviceInfo.deviceId = commissioningSecretKey;

        final WifiDeviceInfo wifiDeviceInfo = new WifiDeviceInfo(magnaDeviceInfo, commissioningSecretKey);

        ThreadUtils.getMainThreadHandler().postDelayed(
                () -> deviceConsumer.accept(new WifiDeviceImpl(wifiDeviceInfo)), 1000);

    }

    @Override
    public void checkDeviceIsAvailable(
            final WifiDeviceInfo deviceInfo,
            final Runnable onSuccess,
            final Runnable onError) {
        // No check takes place; onSuccess is posted after the same one-second delay.
        ThreadUtils.getMainThreadHandler().postDelayed(onSuccess, 1000);
    }

    @Override
    public List<WifiDeviceInfo> getAvailableWifiDevices() {
        return Collections.emptyList();
    }

    @Override
    public void findAvailableWifiDevices(final Consumer<List<WifiDeviceInfo>> onDiscovered, final Runnable onTimeout) {
        // onTimeout runs synchronously, before this method returns, and onDiscovered is never
        // called.
        onTimeout.run();
    }
}
