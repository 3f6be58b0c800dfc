/*
 * Reports the device id and security key chosen for connecting.
 */
package com.component.kinetic.listener;

public interface OnConnectToDeviceClickListener {

    void onConnectToDeviceClicked(String deviceId, String deviceSecurityKey);
}
