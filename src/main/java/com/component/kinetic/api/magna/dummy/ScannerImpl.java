/*
 * Extends Scanner with start and stop doing nothing and a device query that returns null rather
 * than a list.
 */
package com.component.kinetic.api.magna.dummy;

import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.scanner.global.Scanner;

import java.util.List;

public class ScannerImpl extends Scanner {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public List<ScannedDeviceInfo> getAvailableDevices() {
        return null;
    }

}
