/*
 * Wraps a UDP socket with two worker threads. The receive thread blocks in receive() and hands
 * each datagram to the constructing thread's Handler, which passes it to the delegate. The send
 * thread drains a queue filled by send() and resolves host names before sending. Packets move
 * between SpliceQueue lists under this object's lock, so buffers are reused rather than built for
 * every datagram. Callers open a socket with openSocket or openMulticastSocket, then call
 * beginReceiving, and finish with close.
 */
package com.component.kinetic.magnasdk;

import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Simple UDP socket using a separate background receive thread and a separate send thread.
 */
public class AsyncUdpSocket implements Runnable {

	private static final String TAG = "AsyncUdpSocket";
	private AsyncUdpSocketDelegate dlgt_;
	private DatagramSocket skt_;
	private volatile boolean run_; 
	private SpliceQueue<DatagramPacket> queue_;
	private SpliceQueue<DatagramPacket> free_;
	private SpliceQueue<DatagramPacket> main_receive_;
	private Thread thread_;
	private Handler handler_;
	private Runnable process_queue_runnable_;
	private Runnable process_hosterror_runnable_;
	private InetAddress host_;
	private int port_;
	
	// data used for sending packets
	private SpliceQueue<AsyncUdpSocketPacket> send_free_;
	private SpliceQueue<AsyncUdpSocketPacket> send_queue_;
	private Thread send_thread_;
	private ConditionVariable send_cond_;
	private String host_error_ = null;
	
	public AsyncUdpSocket(AsyncUdpSocketDelegate dlgt) {
		dlgt_ = dlgt;
		run_ = true;
		queue_ = new SpliceQueue<DatagramPacket>();
		free_ = new SpliceQueue<DatagramPacket>();
		main_receive_ = new SpliceQueue<DatagramPacket>();
		
		send_free_ = new SpliceQueue<AsyncUdpSocketPacket>();
		send_queue_ = new SpliceQueue<AsyncUdpSocketPacket>();
		send_cond_ = new ConditionVariable();
		
		// Handler() binds to the Looper of the constructing thread, so the object must be built on
		// a thread that has a Looper, and every delegate callback runs on that thread.
		handler_ = new Handler();
		thread_ = new Thread(this);
		process_queue_runnable_ = new Runnable() {
			public void run() {
				processReceiveQueue();
			}
		};
		process_hosterror_runnable_ = new Runnable() {	
			public void run() {
				processHostNotFoundError();
			}
		};
		
		Runnable send_runnable = new Runnable() {	
			public void run() {
				while (canRun()) {
					AsyncUdpSocketPacket pkt = getSendPacket();
					if (pkt == null) {
						// Closing and then checking again keeps a wakeup from being lost: if
						// send() opened the condition just before close(), the second check still
						// finds its packet, and any later open() ends the block early.
						send_cond_.close();
						pkt = getSendPacket();
					}
					if (pkt == null) {
						// The 100 ms cap makes the loop recheck canRun() even when no packet
						// arrives.
						send_cond_.block(100);
					} else {
						doSend(pkt);
						// The packet returns to the free list whether or not the send worked, so a
						// failed datagram is dropped, not retried.
						freeSendPacket();
					}
				}
			}
		};
		send_thread_ = new Thread(send_runnable);
		
		try {
			// Default address for newly built packets; receive() replaces it with the sender's
			// address, and doSend sets the real destination before sending.
			host_ = InetAddress.getByName("0.0.0.0");
		} catch (UnknownHostException e) {
			host_ = null;
		}
	}
	
	void openSocket(int port) throws IOException 
	{
		DatagramSocket skt = null;
		
		try {
			skt = new DatagramSocket(port);
			// The 1000 ms timeout lets receive() return so the loop can see run_ cleared; close()
			// may therefore wait about a second for the receive thread.
			skt.setSoTimeout(1000);
			skt.setReuseAddress(true);
			skt.setBroadcast(true);
			skt.setTrafficClass(0x14);
			skt_ = skt;
			port_ = port;
			
		} catch (IOException e) {
			// On failure the half-configured socket is closed and skt_ keeps its previous value.
			if (skt != null && skt.isClosed() == false) {
				skt.close();
			}
			throw e;
		}
	}
	
	void openMulticastSocket(int port, InetAddress mcast_group) throws IOException 
	{
		MulticastSocket skt = null;
		
		try {
			skt = new MulticastSocket(port);
			skt.setSoTimeout(1000);
			skt.setReuseAddress(true);
			skt.setBroadcast(true);
			skt.setTrafficClass(0x14);
			// A failed join is handled like any other setup failure: the socket is closed and the
			// exception rethrown.
			skt.joinGroup(mcast_group);

			skt_ = skt;
			port_ = port;			
			
		} catch (IOException e) {
			if (skt != null && skt.isClosed() == false) {
				skt.close();
			}
			throw e;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}


	/**
	 * Returns the first address, in enumeration order, that is IPv4 and not multicast on an
	 * interface that is up and not loopback; returns null when there is none or enumeration fails.
	 */
	public static Inet4Address getLocalIPv4Address() {
       try {
           ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
           
           for (NetworkInterface iface : interfaces)
           {
        	   if (iface.isLoopback() == false && iface.isUp())
        	   {
        		   List<InterfaceAddress> addresses = iface.getInterfaceAddresses();
        		   for (InterfaceAddress iaddr : addresses) {
        			   InetAddress addr = iaddr.getAddress();
        			   
        			   if (addr.isMulticastAddress() == false && addr instanceof Inet4Address) {
        				   return (Inet4Address)addr;
        			   }
        		   }
        	   }
           }
       } catch (SocketException ex) {
    	   Log.d(TAG, String.format("Error getting local network address: %s", ex.getMessage()));
       }
       
       return null;
    }

 
	public void close() {
		try {
			synchronized(this) {
				run_ = false;
			}

			// Opening the condition wakes the send thread from block() so it sees run_ false at
			// once; both threads are joined before the socket is closed so neither uses skt_ after
			// it is nulled.
			if (send_cond_ != null) {
				send_cond_.open();
			}

			if (send_thread_ != null) {
				send_thread_.join();
				send_thread_ = null;
			}
			
			if (thread_ != null) {
				thread_.join();
				thread_ = null;
			}
			
			if (skt_ != null) {
				skt_.close();
				skt_ = null;
			}
		} catch (InterruptedException e) {
			// The threads may still run: closing the socket ends them, where a null socket would
			// crash the receive thread.
			if (skt_ != null) {
				skt_.close();
			}
		}
	}
	
	public void beginReceiving() {
		// Needs an opened socket, since run() and doSend use skt_ directly; the alive check keeps
		// a second call from starting the threads again while they run.
		if (thread_.isAlive() == false) {
			run_ = true;
			thread_.start();
			send_thread_.start();
		}
	}
	
	public synchronized void send(String addr, int port, byte[] data, int data_length, int tag)
	{
		AsyncUdpSocketPacket pkt = allocSendPacket();
		
		// DatagramPacket.setData keeps a reference to data rather than a copy, so the caller must
		// leave the buffer unchanged until the send thread has sent it.
		pkt.dgpkt_.setData(data, 0, data_length);
		pkt.dgpkt_.setPort(port);
		pkt.host_ = addr;
		// A null inet_addr_ makes doSend resolve addr on the send thread, so a DNS lookup never
		// blocks the caller.
		pkt.inet_addr_ = null;
		
		enqueueSendPacket();
		send_cond_.open();
	}
	
	public synchronized void send(Inet4Address addr, int port, byte[] data, int data_length, int tag)
	{
		AsyncUdpSocketPacket pkt = allocSendPacket();
		
		pkt.dgpkt_.setData(data, 0, data_length);
		pkt.dgpkt_.setPort(port);
		// With the address already given, doSend skips the name lookup.
		pkt.inet_addr_ = addr;
		pkt.host_ = null;
		
		enqueueSendPacket();
		send_cond_.open();
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		while (run_) {
			try {
				
				DatagramPacket pkt = allocPacketOnFreeQueue();
				// Blocks for at most the socket timeout; a timeout or I/O error is ignored, and
				// the loop retries with the same pooled packet.
				skt_.receive(pkt);
				
				// its received, we queue it
				enqueuePacketFromFreeQueue();
				// One post per datagram, so each run of processReceiveQueue takes exactly one
				// packet off queue_.
				handler_.post(process_queue_runnable_);
				
			} catch (SocketTimeoutException e) {
				
			} catch (IOException e) {
				
			}

		}
	}
	
	private synchronized DatagramPacket allocPacketOnFreeQueue() 
	{
		if (free_.isEmpty()) {
			// The pool grows only when every packet is in use; each buffer is 128 bytes, so
			// receive() truncates longer datagrams.
			free_.pushFront(new DatagramPacket(new byte[128], 128, host_, port_));
		}
		
		return free_.front();
	}
	
	private synchronized void enqueuePacketFromFreeQueue() 
	{
		queue_.spliceBackFromFrontOf(free_);
	}

	private synchronized DatagramPacket dequeuePacketToMainReceive()
	{
		main_receive_.spliceBackFromFrontOf(queue_);
		return main_receive_.back();
	}
	
	private synchronized void freeMainReceivePacket()
	{
		free_.spliceBackFromBackOf(main_receive_);
	}
		
	private void processReceiveQueue()
	{
		DatagramPacket pkt = dequeuePacketToMainReceive();
		
		if (dlgt_ != null) {
			dlgt_.udpAsyncReceive(this, pkt);
		}
		
		// Runs on the Handler's thread; the delegate must not keep pkt after returning, because
		// this puts it back for the receive thread to reuse.
		freeMainReceivePacket();
	}
	
	private synchronized String hostError()
	{
		return host_error_;
	}
	
	private void processHostNotFoundError()
	{
		if (dlgt_ != null) {
			dlgt_.udpAsyncHostNotFound(this, hostError());
		}
	}
	
	private synchronized boolean canRun()
	{
		return run_;
	}
	
	private synchronized AsyncUdpSocketPacket getSendPacket()
	{
		 return (send_queue_.isEmpty()) ? null : send_queue_.front();
	}
	
	private synchronized void enqueueSendPacket()
	{
		send_queue_.spliceBackFromFrontOf(send_free_);
	}
	
	private synchronized void freeSendPacket()
	{
		send_free_.spliceBackFromFrontOf(send_queue_);		
	}

	private synchronized AsyncUdpSocketPacket allocSendPacket()
	{
		if (send_free_.isEmpty()) {
			AsyncUdpSocketPacket pkt = new AsyncUdpSocketPacket();
			pkt.dgpkt_ = new DatagramPacket(new byte[128], 128, host_, port_);
			pkt.host_ = null;
			pkt.inet_addr_ = null;
			send_free_.pushFront(pkt);
		}
		
		return send_free_.front();
	}

	private synchronized void postHostError(String host)
	{
		// host_error_ holds one name, so a failure that happens before the Handler runs overwrites
		// the earlier name and both callbacks report the newer one.
		host_error_ = host;
	}

	private void doSend(AsyncUdpSocketPacket pkt)
	{
		try {
			if (pkt.inet_addr_ == null) {
				if (pkt.host_ == null) {
					throw new UnknownHostException("null host name");
				}
				
				// The resolved address is stored on the packet, but send() clears it again when
				// the packet is reused.
				pkt.inet_addr_ = InetAddress.getByName(pkt.host_);
			}
			
			pkt.dgpkt_.setAddress(pkt.inet_addr_);
			skt_.send(pkt.dgpkt_);
			
		} catch (UnknownHostException e) {
			// post host error on main thread
			postHostError(pkt.host_);
			// The host-not-found callback is delivered on the Handler's thread, not the send
			// thread.
			handler_.post(process_hosterror_runnable_);

		} catch (Exception e) {
			// just drop packet in other exception scenarios
			Log.d(TAG, String.format("Error doSend: %s", e.getMessage()));
		}
	}
}
