package com.component.kinetic.magnasdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

/** 
 * <p>The MagnaDetector is the interface to the MagnaSDK protocol to detect HVAC devices
 * on the local network.</p>
 */
public class MagnaDetector 
{	
	static final int VENT_AXIA_BRAND_ID = 0;
	
	/**
	 * Brand 0 maps to a fixed service name, and any other id is formatted in; for example, 7 gives
	 * "_tcp.mhvr.wifi.7". Every brand shares the same UUID.
	 */
	static MagnaDeviceServiceFilter createServiceFilterForBrand(int brand_id)
	{
		UUID uuid = UUID.fromString("0fb970ce-13e3-453b-93cb-ce35143d8c1f");
		String svc = (brand_id == VENT_AXIA_BRAND_ID) ? "_tcp.GarraLor.KineticAdvance" : 
		  String.format("_tcp.mhvr.wifi.%d", brand_id);
		
		return new MagnaDeviceServiceFilter(uuid, svc);
	}
	
	private MagnaDetectorImpl impl_;

	/**
	 * <p>Creates a new MagnaDetector to search for Kinetic HVAC devices.</p>
	 * 
	 * @param context the current context within the Android OS
	 */
	public MagnaDetector(Context context)
	{
		// Searching starts inside the constructor, before any observer can be added, so observers
		// always join an already running search.
		impl_ = new MagnaDetectorImpl(context);
		MagnaDeviceServiceFilter svc_filter = createServiceFilterForBrand(VENT_AXIA_BRAND_ID);
		
		impl_.addServiceFilter(svc_filter);
		impl_.start();
	}

	/**
	 * <p>Creates a new MagnaDetector to search for custom branded HVAC devices.</p>
	 * 
	 * @param context the current context within the Android OS
	 * @param service_filters A list of MagnaDeviceServiceFilter instances describing service filters for different brands of branded devices.
	 * @see MagnaDeviceServiceFilter
	 */
	public MagnaDetector(Context context, ArrayList<MagnaDeviceServiceFilter> service_filters)
	{
		impl_ = new MagnaDetectorImpl(context);
		
		// All filters are added before start(). An empty list starts the search with no filters.
		for (MagnaDeviceServiceFilter f : service_filters) {
			impl_.addServiceFilter(f);
		}
		
		impl_.start();
	}

	/**
	 * <p>Issues a shutdown of the MagnaDetector search and closes the internal resources.</p>
	 * 
	 * <p>This method should be called just prior to the relinquishing of control of MagnaDetector instances.</p>
	 */
	public void shutdown()
	{
		impl_.shutdown();
	}
	
	/**
	 * <p>Adds a MagnaDetectorDelegate to receive notifications of local network HVAC environment changes.</p>
	 * 
	 * @param observer The MagnaDetectorDelegate interface implementor to receive modification notifications for
	 *        HVAC devices on the local network.
	 * 
	 * @see MagnaDetectorDelegate
	 */
	public void addObserver(MagnaDetectorDelegate observer)
	{
		impl_.addObserver(observer);
	}

	/**
	 * <p>Removes an observer from the MagnaDetector.</p>
	 * 
	 * @param observer The MagnaDetectorDelegate to remove from the MagnaDetector
	 */
	public void removeObserver(MagnaDetectorDelegate observer)
	{
		impl_.removeObserver(observer);
	}
	
	public void issueSearch()
	{
		impl_.issueSearch();
	}
	
	/**
	 * Interval is in milliseconds and is passed through unchanged.
	 */
	public void setPingInterval(int milliseconds)
	{
		impl_.setPingInterval(milliseconds);
	}
	
	public void setAllowableMissedPings(int count)
	{
		impl_.setAllowableMissedPings(count);
	}
	
	public void clear()
	{
		impl_.clear();
	}
	
	/**
	 * Returns whatever list the implementation holds at the moment of the call.
	 */
	public ArrayList<MagnaDeviceInfo> deviceList()
	{
		return impl_.deviceList();
	}
	
}
