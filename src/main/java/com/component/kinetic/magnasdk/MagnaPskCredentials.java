/*
 * Supplies one fixed PSK identity and key to the Spongy Castle TLS PSK handshake; server identity
 * hints are only logged and never change what is returned.
 */
package com.component.kinetic.magnasdk;

import org.spongycastle.crypto.tls.TlsPSKIdentity;

public class MagnaPskCredentials implements TlsPSKIdentity {
	
	String identity_ ;
	String psk_ ;
	
	public MagnaPskCredentials(String identity, String psk)
	{
	   identity_ = identity ;
	   psk_ = psk ;
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void skipIdentityHint() {
		DebugLog.log("skipIdentityHint") ;
	}

	//----------------------------------------------------------------------------
	@Override
	public void notifyIdentityHint(byte[] psk_identity_hint) {
		DebugLog.log("notifyIdentityHint") ;
	}

	//----------------------------------------------------------------------------
	@Override
	public byte[] getPSKIdentity() {
		// Uses the platform default charset, so identity and key bytes match across devices only
		// for text that the charsets encode alike.
		return identity_.getBytes() ;
	}

	//----------------------------------------------------------------------------
	@Override
	public byte[] getPSK() {
		// The key is the string's own encoded characters; no hex or other decoding is applied.
		return psk_.getBytes() ;
	}
}
