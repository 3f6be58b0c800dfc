/*
 * Maintains one PSK-secured TLS connection to a host and port, moving I/O onto two worker threads
 * and reporting back to the delegate through an Android Handler. connectToHost starts a read
 * thread that connects the socket, runs the TLS handshake with one retry, starts the write thread,
 * then loops reading decrypted bytes; sendData queues copies that the write thread writes to the
 * TLS output stream. close clears the shared run_ flag, closes the socket and interrupts both
 * threads, and the read thread's cleanup then joins the write thread and closes the TLS layer and
 * socket before the state returns to Disconnected. State changes, received data and errors reach
 * the delegate only as runnables posted to the handler, never directly from the worker threads.
 */
package com.component.kinetic.magnasdk;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.spongycastle.crypto.tls.TlsClientProtocol;

class MagnaSocket implements MagnaTlsClientDelegate
{
   public static final int CONNECT_TIMEOUT = 20000;
   private MagnaSocketDelegate delegate_;
   String host_;
   int port_;
   String identity_;
   String psk_;
   private MagnaEnum.SocketState state_;
   private Socket sock_;
   private SecureRandom sec_rand_;
   private TlsClientProtocol tls_proto_;
   private MagnaTlsClient tls_client_;

   /**
    * Every delegate callback is posted here, so it runs on the Looper thread this handler was
    * bound to in the constructor.
    */
   Handler handler_;
   Thread read_thread_;
   Thread write_thread_;
   /**
    * The stop signal shared by both workers: close clears it under the lock and the worker loops
    * read it through the synchronized canRun.
    */
   boolean run_;
   /**
    * Set by the read thread when connecting or reading fails and consumed by
    * readThreadReportErrors after cleanup, so the error is posted after the Disconnected state
    * change.
    */
   String read_thread_error_ = null;


   public MagnaSocket( MagnaSocketDelegate socket_del )
   {
      delegate_ = socket_del;
      state_ = MagnaEnum.SocketState.Disconnected;
      sock_ = null;
      sec_rand_ = new SecureRandom();
      tls_proto_ = null;
      // new Handler() binds to the calling thread's Looper, so the constructor must run on a
      // thread that has one.
      handler_ = new Handler();
      read_thread_ = null;
      write_thread_ = null;
      run_ = false;
      write_queue_ = null;
   }

   @Override
   protected void finalize() throws Throwable
   {
      try
      {
         // Signals a connection left open when the object is collected; close does not wait for
         // the threads to end.
         close();
      }
      finally
      {
         super.finalize();
      }
   }

   public void connectToHost( String host, int port, String identity, String psk )
   {
      // Ends any earlier connection first; close only signals and does not join, so an old read
      // thread may still be finishing when the new one starts.
      close();

      host_ = host;
      port_ = port;
      identity_ = identity;
      psk_ = psk;

      run_ = true;
      // A fresh queue for each connection, so packets queued for an earlier connection are never
      // sent on this one.
      write_queue_ = new LinkedBlockingQueue<>();
      read_thread_ = new Thread( new Runnable()
      {
         @Override
         public void run()
         {
            runReadThread();
         }
      } );
      read_thread_.start();
   }

   synchronized boolean canRun()
   {
      return run_;
   }

   /**
    * Turns a cleared run_ flag into an InterruptedException so readThreadConnect can abort between
    * its blocking steps.
    */
   private void checkCanRun() throws InterruptedException
   {
      if ( !canRun() )
      {
         throw new InterruptedException();
      }
   }

   /**
    * The order matters: cleanup must stop the write thread and set Disconnected before any error
    * is posted.
    */
   public void runReadThread()
   {
      readThreadImpl();
      readThreadCleanup();
      readThreadReportErrors();
   }

   private void readThreadImpl()
   {
      try
      {
         readThreadConnect();
         readThreadIO();
      }
      catch ( UnknownHostException e )
      {
         read_thread_error_ = String.format( "Unknown host: %s", host_ );
      }
      catch ( IOException e )
      {
         // An IOException caused by close shutting the socket arrives with the state already
         // Disconnecting or Disconnected and is not reported; a failure during the TCP connect is
         // a connect error, and any other state, including Securing after a failed final
         // handshake, is an IO error.
         MagnaEnum.SocketState s = state();
         if ( s == MagnaEnum.SocketState.Connecting )
         {
            read_thread_error_ = "Failed to connect: " + e.toString();
         }
         else if ( s != MagnaEnum.SocketState.Disconnected && s != MagnaEnum.SocketState.Disconnecting )
         {
            read_thread_error_ = "IO error: " + e.toString();
         }
      }
      catch ( InterruptedException e )
      {
         // Only an abort during the connect phase is reported; otherwise the interrupt is treated
         // as a normal close.
         if ( state() == MagnaEnum.SocketState.Connecting )
         {
            read_thread_error_ = "Aborted connect";
         }
      }
   }

   private void readThreadCleanup()
   {
      try
      {
         // The write thread may be blocked in take, so it is interrupted and joined before the TLS
         // stream it writes to is closed.
         if ( write_thread_ != null )
         {
            write_thread_.interrupt();
            waitForWriteThread();
         }

         if ( tls_proto_ != null )
         {
            tls_proto_.close();
         }

         if ( sock_ != null )
         {
            sock_.close();
         }
      }
      catch ( IOException e )
      {
         DebugLog.log( "Socket close error: " + e.getMessage() );
         e.printStackTrace();
         handler_.post( new Runnable()
         {
            @Override
            public void run()
            {
               delegate_.magnaDidError( "close failure" );
            }
         } );
      }
      finally
      {
         // Runs even if a close throws, so the fields are cleared and the state reaches
         // Disconnected on every exit from the read thread.
         sock_ = null;
         tls_proto_ = null;
         tls_client_ = null;
         setState( MagnaEnum.SocketState.Disconnected );
      }
   }

   private void readThreadConnect() throws UnknownHostException, IOException, InterruptedException
   {
      setState( MagnaEnum.SocketState.Connecting );
      MagnaPskCredentials pskCredentials = new MagnaPskCredentials( identity_, psk_ );
      // Name resolution can block and throws UnknownHostException, which becomes the unknown-host
      // error.
      InetAddress address = InetAddress.getByName( host_ );
      InetSocketAddress sockaddr = new InetSocketAddress( address, port_ );

      // first attempt uses the short timeout, the retry the long one
      int retries = 2;
      final int[] timeout = { 15000, 3000 };

      // Post-decrement: the first pass reads timeout[1] (3000 ms), the second timeout[0] (15000
      // ms), and the loop stops after two passes.
      while ( retries-- != 0 )
      {
         // The socket is published under the lock so a concurrent close can find and close it,
         // which makes the blocking connect below fail with an IOException.
         synchronized ( this )
         {
            sock_ = new Socket();
         }
         checkCanRun();

         setState( MagnaEnum.SocketState.Connecting );
         // The read timeout also bounds the TLS handshake; only after the handshake succeeds is it
         // set back to 0 so later reads can block indefinitely.
         sock_.setSoTimeout( timeout[retries] );
         sock_.connect( sockaddr, timeout[retries] );
         setState( MagnaEnum.SocketState.Securing );

         try
         {
            // In this blocking mode, connect performs the whole PSK handshake over the socket
            // streams before returning.
            tls_proto_ = new TlsClientProtocol( sock_.getInputStream(), sock_.getOutputStream(), sec_rand_ );
            tls_client_ = new MagnaTlsClient( pskCredentials );
            tls_proto_.connect( tls_client_ );
            sock_.setSoTimeout( 0 ); // reset timeout
            break;
         }
         catch ( IOException e )
         {
            // Only a handshake failure is retried; a failure in sock_.connect throws straight out
            // of the loop.
            if ( retries == 0 )
            {
               throw e; // last one
            }
            sock_.close(); // the retry connects a new socket
         }
      }
      // Catches a close that arrived during the handshake before the write thread is started.
      checkCanRun();

      // The write thread exists before the state becomes Connected and before the delegate hears
      // of the connection, so packets queued from those callbacks get drained.
      startWriteThread();
      setState( MagnaEnum.SocketState.Connected );
      // A final local so the posted runnable reports this connection's host.
      final String host_f = host_;
      handler_.post( new Runnable() { @Override public void run() { delegate_.magnaDidConnectToHost( host_f ); } } );
   }

   private void readThreadIO() throws IOException
   {
      InputStream stream = tls_proto_.getInputStream();
      // 512 bytes matches the fragment size requested from the server; each read returns what is
      // available, up to this size.
      byte[] buf = new byte[512];

      while ( canRun() )
      {
         // Blocks until decrypted data arrives; -1 means the TLS stream ended, which ends the loop
         // and leads to cleanup without an error.
         int count = stream.read( buf, 0, buf.length );
         if ( count <= -1 )
         {
            break;
         }

         // Copied because buf is reused by the next read while the delegate runs later on the
         // handler's thread.
         final byte[] postbuf = Arrays.copyOfRange( buf, 0, count );
         handler_.post( new Runnable()
         {
            @Override
            public void run()
            {
               delegate_.magnaDidReceiveData( postbuf, postbuf.length );
            }
         } );
      }
   }

   private void readThreadReportErrors()
   {
      if ( read_thread_error_ != null )
      {
         sock_ = null;

         DebugLog.log( "Socket creation error: " + read_thread_error_ );

         final String err_string_f = read_thread_error_;
         read_thread_error_ = null; // reported once, so a later connection starts without it
         handler_.post( new Runnable()
         {
            @Override
            public void run()
            {
               delegate_.magnaDidError( err_string_f );
            }
         } );
      }
   }

   public void close()
   {
      // Does nothing once Disconnected, so repeated calls, or the call from connectToHost on a new
      // object, have no effect.
      if ( state() != MagnaEnum.SocketState.Disconnected )
      {
         setState( MagnaEnum.SocketState.Disconnecting );
         Socket sock;
         // run_ is cleared and the socket captured under the same lock readThreadConnect uses to
         // create sockets, so a socket created after this point is caught by checkCanRun instead.
         synchronized ( this )
         {
            run_ = false;
            sock = sock_;
         }

         if ( sock != null )
         {
            try
            {
               // Closing the socket unblocks the read thread from connect or read with an
               // IOException, which readThreadImpl then treats as a deliberate close.
               sock.close();
            }
            catch ( IOException e )
            {
               DebugLog.log( "MagnaSocket::close sock.close exception: " + e.toString() );
               e.printStackTrace();
               handler_.post( new Runnable()
               {
                  @Override
                  public void run()
                  {
                     delegate_.magnaDidError( "close failure(2)" );
                  }
               } );
            }
         }

         // The interrupts wake a thread waiting in take or in waitForThread; close returns without
         // waiting, and waitForClose joins the threads.
         if ( read_thread_ != null )
         {
            read_thread_.interrupt();
         }
         if ( write_thread_ != null )
         {
            write_thread_.interrupt();
         }
      }
   }

   /**
    * Blocks until both threads have ended; called from the read thread itself it would wait
    * forever for its own end.
    */
   public void waitForClose()
   {
      waitForReadThread();
      waitForWriteThread();
   }

   private void waitForReadThread()
   {
      waitForThread( read_thread_ );
      read_thread_ = null;
   }

   private void waitForWriteThread()
   {
      Thread wr;
      synchronized ( this )
      {
         wr = write_thread_;
         // Taken and cleared under the lock so the read thread's cleanup and waitForClose never
         // both join the same thread; whichever gets it first does the waiting.
         write_thread_ = null;
      }
      waitForThread( wr );
   }

   private void waitForThread( Thread thread )
   {
      if ( thread != null )
      {
         try
         {
            // A terminating Thread calls notifyAll on itself, which wakes this wait; the loop
            // rechecks isAlive to cover spurious wakeups.
            synchronized ( thread )
            {
               while ( thread.isAlive() ) thread.wait();
            }
         }
         catch ( InterruptedException e )
         {
            DebugLog.log( "MagnaSocket::waitForClose InterruptedException" );
         }
      }
   }

   /**
    * Throws IllegalStateException if connectToHost was never called; after a connection ends,
    * calls still succeed and the packets stay in that connection's queue.
    */
   public void sendData( byte[] data, int len ) throws IllegalStateException
   {
      if ( write_queue_ == null )
      {
         throw new IllegalStateException();
      }

      try
      {
         queueWrite( data, len );
      }
      catch ( InterruptedException e )
      {
         throw new IllegalStateException();
      }
   }

   private void queueWrite( byte[] data, int len ) throws InterruptedException
   {
      // Copies the first len bytes, so the caller may reuse data at once; a len past data.length
      // is padded with zeros by Arrays.copyOfRange.
      byte[] postbuf = Arrays.copyOfRange( data, 0, len );
      // The queue is unbounded, so put never waits for space; it throws InterruptedException only
      // if the calling thread is interrupted.
      write_queue_.put( new Packet( postbuf ) );
   }

   class Packet
   {
      public byte data_[];

      public Packet( byte[] buf )
      {
         data_ = buf;
      }
   };

   BlockingQueue<Packet> write_queue_;

   private void startWriteThread()
   {
      Thread thread = new Thread( new Runnable()
      {
         @Override
         public void run()
         {
            runWriteThread();
         }
      } );

      synchronized ( this )
      {
         write_thread_ = thread;
         thread.start();
      }
   }

   public void runWriteThread()
   {
      try
      {
         writeThreadImpl();
      }
      catch ( InterruptedException e ) // thread killed via close
      {
      }
      catch ( IOException e )
      {
         // Only logged: close moves the state to Disconnecting, so the IOException this causes on
         // the read thread is not reported either.
         DebugLog.log( "MagnaSocket::sendData error: " + e.toString() );
         e.printStackTrace();
         close();
      }
      catch ( Exception e )
      {
         // Catches the IllegalStateException from writeThreadStream when no TLS stream exists,
         // among others; unlike a write failure, this case is posted to the delegate.
         final String err_string_f = "Write thread exception: " + e.getMessage();
         handler_.post( new Runnable() { @Override public void run() { delegate_.magnaDidError( err_string_f ); } } );
         close();
      }
   }

   private void writeThreadImpl() throws InterruptedException, IllegalStateException, IOException
   {
      OutputStream output = writeThreadStream();
      // Each pass blocks in take until a packet arrives, so a stop is usually noticed through the
      // interrupt from close rather than through this check.
      while ( canRun() )
      {
         Packet packet = getWritePacket();
         writePacket( packet, output );
      }
   }

   private Packet getWritePacket() throws InterruptedException
   {
      return write_queue_.take();
   }

   private OutputStream writeThreadStream() throws InterruptedException, IllegalStateException
   {
      synchronized ( this ) // this'll stop close before we get stream handle
      {
         if ( !run_ )
         {
            throw new InterruptedException(); // thread'll be killed next so get outta here
         }
         if ( tls_proto_ != null )
         {
            return tls_proto_.getOutputStream();
         }
      }

      throw new IllegalStateException();
   }

   private void writePacket( Packet packet, OutputStream output ) throws InterruptedException, IOException
   {
      byte[] one_buf;
      int len = packet.data_.length, offset;
      // A 1200-byte packet goes out as writes of 512, 512 and 176 bytes; an empty packet writes
      // nothing.
      for ( offset = 0; offset < len; )
      {
         one_buf = getFragment( packet, offset );
         output.write( one_buf );
         offset += one_buf.length;
      }
   }

   byte[] getFragment( Packet packet, int offset )
   {
      int remaining = packet.data_.length - offset;
      // The cap matches the 512-byte maximum fragment length that MagnaTlsClient requests.
      if ( remaining > 512 )
      {
         remaining = 512;
      }

      return Arrays.copyOfRange( packet.data_, offset, offset + remaining );
   }

   public synchronized void setState( MagnaEnum.SocketState state )
   {
      // Only real changes are posted, so setting Connecting again on a retry produces no callback.
      if ( state_ != state )
      {
         state_ = state;
         final MagnaEnum.SocketState changed_state = state;
         handler_.post( new Runnable()
         {
            @Override
            public void run()
            {
               delegate_.magnaDidChangeState( changed_state );
            }
         } );

      }
   }

   public synchronized MagnaEnum.SocketState state()
   {
      return state_;
   }
}
