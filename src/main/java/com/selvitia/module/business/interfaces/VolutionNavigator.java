package com.selvitia.module.business.interfaces;

import android.app.Activity;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Opens a component's screen for one of its stored devices.
 */
public interface VolutionNavigator {

    void handleOpenDeviceEvent(Activity activity, VolutionDevice volutionDevice);
}
