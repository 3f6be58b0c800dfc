package com.selvitia.module.business.interfaces;

import android.app.Activity;

import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;

/**
 * A device family plugged into the host: its art, brand, type, scanners, screens and storage.
 */
public interface VolutionComponent {

    int getImageResource();

    int getBrandNameResource();

    int getDeviceType();

    Scanner getScanner();

    VolutionNavigator getVolutionNavigator();

    DeviceStatusScanner getDeviceStatusScanner();

    Class<? extends Activity> getAddDeviceActivity();

    VolutionDatabaseStorage<? extends VolutionDevice> getVolutionDatabaseStorage();
}
