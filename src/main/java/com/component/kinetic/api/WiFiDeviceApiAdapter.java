/*
 * Implements WiFiDeviceAPI by handing each call to the shared MagnaSdkAdapter instance. start and
 * stop keep a list of caller contexts so the service binding, made with the constructor's context,
 * is released only when the last started context stops. Exceptions from binding or unbinding are
 * printed rather than thrown.
 */
package com.component.kinetic.api;

import android.content.Context;

import com.component.kinetic.api.magna.realDevice.WiFiDeviceAPI;
import com.component.kinetic.function.Consumer;
import com.component.kinetic.magnasdk.MagnaEnum;
import com.component.kinetic.model.WifiDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class WiFiDeviceApiAdapter extends WiFiDeviceAPI {

    private MagnaSdkAdapter mMagnaSdkAdapter = MagnaSdkAdapter.getInstance();
    /**
     * A list, not a set: a context started twice must be stopped twice before unbinding.
     */
    private ArrayList<Context> mBoundContexts = new ArrayList<>();
    private Context mContext;

    public WiFiDeviceApiAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void start(Context context) {
        try {
            mBoundContexts.add(context);
            // Binds with the constructor's context, not the one passed in, on every start.
            mMagnaSdkAdapter.bindToService(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void stop(Context context) {
        try {
            mBoundContexts.remove(context);
            // Stopping a context that was never started leaves the list unchanged and still
            // unbinds if it is empty.
            if (mBoundContexts.isEmpty()) {
                mMagnaSdkAdapter.unbindFromService();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void connectToDevice(WifiDeviceInfo device, Consumer<WifiDevice> connected, Runnable onError) {
        mMagnaSdkAdapter.connectToDevice(device, connected, onError);
    }

    @Override
    public void connectToDevice(String id, String admkey, Consumer<WifiDevice> connected, Runnable onError) {
        mMagnaSdkAdapter.connectToDevice(id, admkey, connected, onError);
    }

    @Override
    public void checkDeviceIsAvailable(WifiDeviceInfo device, Runnable success, Runnable error) {
        mMagnaSdkAdapter.checkDeviceIsAvailable(device, success, error);
    }

    @Override
    public List<WifiDeviceInfo> getAvailableWifiDevices() {
        return mMagnaSdkAdapter.getAvailableDevices();
    }

    @Override
    public void findAvailableWifiDevices(Consumer<List<WifiDeviceInfo>> onFound, Runnable error) {
        mMagnaSdkAdapter.findAvailableDevices(onFound, error);
    }

    public MagnaEnum.SocketState getMagnaDeviceState() {
        // Reports Disconnected when the adapter has no device yet, instead of returning null.
        return mMagnaSdkAdapter.getMagnaDevice() != null ? mMagnaSdkAdapter.getMagnaDevice().socketState() : MagnaEnum.SocketState.Disconnected;
    }
}
