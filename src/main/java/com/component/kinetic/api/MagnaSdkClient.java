/*
 * Base for the device search and connection clients: it gives each detector and device delegate
 * callback an empty body so subclasses override only the ones they react to, and holds the device
 * and detector they work through.
 */
package com.component.kinetic.api;

import com.component.kinetic.magnasdk.MagnaDetector;
import com.component.kinetic.magnasdk.MagnaDetectorDelegate;
import com.component.kinetic.magnasdk.MagnaDevice;
import com.component.kinetic.magnasdk.MagnaDeviceDelegate;
import com.component.kinetic.magnasdk.MagnaEnum;

abstract class MagnaSdkClient implements MagnaDetectorDelegate, MagnaDeviceDelegate {

    /**
     * Subclasses dereference both in onConnected and their callbacks, so the setters have to be
     * called before onConnected.
     */
    private MagnaDevice magnaDevice;
    private MagnaDetector magnaDetector;

    /**
     * Ignores disconnects by default; subclasses override it to fail a pending search or
     * connection.
     */
    void onDisconnected() {

    }

    abstract void onConnected();

    MagnaDevice getMagnaDevice() {
        return magnaDevice;
    }

    void setMagnaDevice(MagnaDevice magnaDevice) {
        this.magnaDevice = magnaDevice;
    }

    MagnaDetector getMagnaDetector() {
        return magnaDetector;
    }

    void setMagnaDetector(MagnaDetector magnaDetector) {
        this.magnaDetector = magnaDetector;
    }

    @Override
    public void magnaDevicesDidChange() {

    }

    @Override
    public void magnaDetectorError(String s) {

    }

    @Override
    public void magnaDidConnectToHost(String s) {

    }

    @Override
    public void magnaDidChangeState(MagnaEnum.SocketState socketState) {

    }

    @Override
    public void magnaDidReceiveData(byte[] bytes, int i) {

    }

    @Override
    public void magnaDidReceiveDeliveryReceipt(int i) {

    }

    @Override
    public void magnaDidSynchronizeTimestamp() {

    }

    @Override
    public void magnaDidVarsChange() {

    }

    @Override
    public void magnaDidVarsChangeEE() {

    }

    @Override
    public void magnaTickTimer() {

    }

    @Override
    public void magnaDidError(String s) {

    }
}
