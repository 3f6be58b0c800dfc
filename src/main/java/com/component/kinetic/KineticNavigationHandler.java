/*
 * Opens the control screen for a device chosen from the shared device list. Only KineticDevice
 * instances are handled; any other VolutionDevice is ignored without feedback. The device is
 * wrapped in a WifiDeviceInfo, its temperature format is copied onto the wrapper, and the wrapper
 * is passed to MagnaControlActivity.
 */
package com.component.kinetic;

import android.app.Activity;
import android.content.Intent;

import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.model.KineticDevice;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.module.business.interfaces.VolutionNavigator;
import com.selvitia.module.business.models.VolutionDevice;

public class KineticNavigationHandler implements VolutionNavigator {

    @Override
    public void handleOpenDeviceEvent(Activity activity, VolutionDevice volutionDevice) {
        KineticDevice kineticDevice = null;
        if(volutionDevice instanceof KineticDevice) {
            kineticDevice = (KineticDevice) volutionDevice;
        }
        if(kineticDevice != null) {
            startKineticFlow(activity, volutionDevice, kineticDevice);
        }
    }

    private void startKineticFlow(Activity activity, VolutionDevice volutionDevice, KineticDevice kineticDevice) {
        Intent intent = new Intent(activity, MagnaControlActivity.class);
        WifiDeviceInfo wifiDeviceInfo = new WifiDeviceInfo(kineticDevice);
        wifiDeviceInfo.setTemperatureFormat(volutionDevice.getTemperatureFormat());
        // MagnaControlActivity has to read this exact "deviceInfo" key. putExtra only accepts the
        // wrapper as a Parcelable or Serializable value.
        intent.putExtra("deviceInfo", wifiDeviceInfo);
        activity.startActivity(intent);
    }
}
