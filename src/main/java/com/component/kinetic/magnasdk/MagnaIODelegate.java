/*
 * Receives MagnaIO's socket errors, connections, state changes and incoming bytes, call statuses
 * with a parameter, subscription confirmations and timer ticks. It also gets signals for the start
 * and end of a var update, and each var read as a number or a string by var id.
 */
package com.component.kinetic.magnasdk;

public interface MagnaIODelegate {
    void magnaDidError(String error);
    void magnaDidConnectToHost(String host);
    void magnaDidChangeState(MagnaEnum.SocketState state);
    void magnaDidReceiveData(byte[] data, int len);
    void magnaDidReceiveDeliveryReceipt(int id);
    void magnaNotifyCallStatus(MagnaEnum.CallStatus status, int param);
    void magnaDidSubscribeToTopic(MagnaVar.Topic topic);
    void magnaTickTimer();
    void magnaBeginUpdateVars();
    void magnaEndUpdateVars();
    void magnaDidReadVarNumber(String varid, double number);
    void magnaDidReadVarString(String varid, String string);
}
