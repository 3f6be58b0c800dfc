/*
 * Receives an AsyncUdpSocket's incoming datagrams, failed sends with their tag, and host names
 * that could not be resolved.
 */
package com.component.kinetic.magnasdk;

import java.net.DatagramPacket;

public interface AsyncUdpSocketDelegate {
    void udpAsyncReceive(AsyncUdpSocket sock, DatagramPacket pkt);
    void udpSendError(AsyncUdpSocket sock, DatagramPacket pkt, int tag);
    void udpAsyncHostNotFound(AsyncUdpSocket sock, String host);
}
