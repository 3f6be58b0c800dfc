/*
 * Receives a socket's errors, its connection to a host, state changes, and incoming bytes with
 * their length.
 */
package com.component.kinetic.magnasdk;

public interface MagnaSocketDelegate {
    void magnaDidError(String error);
    void magnaDidConnectToHost(String host);
    void magnaDidChangeState(MagnaEnum.SocketState state);
    void magnaDidReceiveData(byte[] data, int len);
}
