/*
 * Supplies the business module with this component's resources and collaborators: an image, a
 * brand name, the device type 1, and the Activity class used to add a device. Each call to the
 * scanner, navigator and status-scanner getters builds a new object. The storage getter instead
 * returns the shared KineticDatabaseStorage singleton, built from the business module's context.
 */
package com.component.kinetic;

import android.app.Activity;

import com.component.kinetic.activity.AddMagnaActivity;
import com.component.kinetic.api.magna.realDevice.WiFiScannerImpl;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.interfaces.VolutionDatabaseStorage;
import com.selvitia.module.business.interfaces.VolutionNavigator;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;

public class KineticComponent implements VolutionComponent {

    @Override
    public int getImageResource() {
        return R.drawable.magna;
    }

    @Override
    public int getBrandNameResource() {
        return R.string.magna_manufacturer;
    }

    @Override
    public int getDeviceType(){
        // Same literal that KineticDeviceStatusScannerImpl.getDeviceType returns and that
        // NewDeviceConnectionHelper.isDeviceAlreadyAdded compares with getType(); these values are
        // kept in step by hand.
        return 1;
    }

    @Override
    public Scanner getScanner() {
        return new WiFiScannerImpl();
    }

    @Override
    public VolutionNavigator getVolutionNavigator() {
        return new KineticNavigationHandler();
    }

    @Override
    public DeviceStatusScanner getDeviceStatusScanner() {
        return new KineticDeviceStatusScannerImpl();
    }

    @Override
    public Class<? extends Activity> getAddDeviceActivity() {
        return AddMagnaActivity.class;
    }

    @Override
    public VolutionDatabaseStorage<? extends VolutionDevice> getVolutionDatabaseStorage() {
        // The first call fixes which context the storage is built with; every later caller shares
        // the same Realm connection.
        return KineticDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext());
    }
}
