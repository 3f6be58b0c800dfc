/*
 * Sends debug messages to the Android log under a fixed tag when the compile-time ENABLED switch
 * is on.
 */
package com.component.kinetic.magnasdk;

import android.util.Log;

public class DebugLog {

	static final boolean ENABLED = true;
	static final String TAG = "MagnaSDK";
	
	@SuppressWarnings("unused")
	public static void log(String msg)
	{
		if (ENABLED) {
			Log.d(TAG, msg);
		}
	}
}
