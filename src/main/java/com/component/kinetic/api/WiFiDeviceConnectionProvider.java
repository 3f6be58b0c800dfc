/*
 * Holds the process-wide WiFiDeviceAPI, choosing the dummy or real adapter when init runs.
 */
package com.component.kinetic.api;

import android.content.Context;

import com.component.kinetic.api.magna.dummy.DummyWiFiDeviceApiAdapter;
import com.component.kinetic.api.magna.realDevice.WiFiDeviceAPI;

public class WiFiDeviceConnectionProvider {

    /**
     * Must be set before init; changing it later does not replace an existing instance.
     */
    public static boolean sUseDummyMagnaSdk = false;

    private static WiFiDeviceAPI apiInstance;

    public static void init(Context context){
        apiInstance = sUseDummyMagnaSdk ? new DummyWiFiDeviceApiAdapter(context) : new WiFiDeviceApiAdapter(context);
    }

    /**
     * Returns null until init has been called.
     */
    public static WiFiDeviceAPI getDeviceAPI(){
        return apiInstance;
    }
}
