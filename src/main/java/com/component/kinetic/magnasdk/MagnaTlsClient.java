/*
 * Configures the PSK TLS client that MagnaSocket uses: it offers only two AES-CBC PSK cipher
 * suites, listed with 256-bit first, and asks the server to limit records to 512 bytes.
 */
package com.component.kinetic.magnasdk;

import java.io.IOException;
import java.util.Hashtable;

import org.spongycastle.crypto.tls.CipherSuite;
import org.spongycastle.crypto.tls.MaxFragmentLength;
import org.spongycastle.crypto.tls.PSKTlsClient;
import org.spongycastle.crypto.tls.TlsExtensionsUtils;
import org.spongycastle.crypto.tls.TlsKeyExchange;
import org.spongycastle.crypto.tls.TlsPSKKeyExchange;

public class MagnaTlsClient extends PSKTlsClient
{
   MagnaTlsClient( MagnaPskCredentials identity )
   {
      super( identity );
   }

   @Override
   public int[] getCipherSuites()
   {
      return new int[] { CipherSuite.TLS_PSK_WITH_AES_256_CBC_SHA, CipherSuite.TLS_PSK_WITH_AES_128_CBC_SHA };
   }

   @Override
   public Hashtable getClientExtensions() throws IOException
   {
      // Starts from an empty table rather than the base class's extensions, so the maximum
      // fragment length is the only extension sent.
      Hashtable clientExtensions = null;
      clientExtensions = TlsExtensionsUtils.ensureExtensionsInitialised( clientExtensions );
      TlsExtensionsUtils.addMaxFragmentLengthExtension( clientExtensions, MaxFragmentLength.pow2_9 );
      return clientExtensions;
   }

   @Override
   protected TlsKeyExchange createPSKKeyExchange( int keyExchange )
   {
      // Passes the PSK identity held by the base class and null for every other parameter.
      return new TlsPSKKeyExchange( keyExchange, null, pskIdentity, null, null, null, null, null );
   }
}
