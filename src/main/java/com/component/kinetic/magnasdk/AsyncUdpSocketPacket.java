package com.component.kinetic.magnasdk;

import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A datagram waiting to be sent by AsyncUdpSocket: either a host name, resolved on the send
 * thread, or an address.
 */
class AsyncUdpSocketPacket {
    DatagramPacket dgpkt_;
    String host_;
    InetAddress inet_addr_;
}
