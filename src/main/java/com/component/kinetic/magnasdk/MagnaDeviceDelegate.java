/*
 * Receives a device's connection errors and state changes, incoming bytes, delivery receipts,
 * timestamp synchronisation, variable changes and timer ticks, plus requests to refresh the boost
 * display.
 */
package com.component.kinetic.magnasdk;

public interface MagnaDeviceDelegate {
    void magnaDidError(String error);
    void magnaDidConnectToHost(String host);
    void magnaDidChangeState(MagnaEnum.SocketState state);
    void magnaDidReceiveData(byte[] data, int len);
    void magnaDidReceiveDeliveryReceipt(int receipt_id);
    void magnaDidSynchronizeTimestamp();
    void magnaDidVarsChange();
    void magnaDidVarsChangeEE();
    void magnaTickTimer();
    void magnaUpdateBoostDisplay();
}
