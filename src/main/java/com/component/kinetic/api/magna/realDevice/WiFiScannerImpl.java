/*
 * Tracks Wi-Fi connectivity and, while Wi-Fi is up, runs a Magna device scan whose results are
 * mirrored into one shared list reported through the Scanner callback. start reads the current
 * state, registers a connectivity broadcast receiver and starts a repeating HandlerTimer. The
 * receiver acts only on connected/disconnected transitions, either starting the scan or clearing
 * everything. Each timer tick reconciles the scan results with devices saved in
 * KineticDatabaseStorage, updates stored names and addresses, and asks the detector for a fresh
 * search. stop undoes the receiver, scan and timer set up by start.
 */
package com.component.kinetic.api.magna.realDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.api.MagnaSdkAdapter;
import com.component.kinetic.magnasdk.HandlerTimer;
import com.component.kinetic.magnasdk.MagnaDetector;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.utils.listeners.Function;
import com.selvitia.utils.utils.VolutionUtils;

import java.util.ArrayList;
import java.util.List;

public class WiFiScannerImpl extends Scanner {

    /**
     * Repeating status timer; null after cancelTimer, so the next startTimer builds a fresh one.
     */
    private HandlerTimer mUpdateMagnaStatusTimer;
    /**
     * The same list instance is handed to the callback and returned by getAvailableDevices; scan
     * batches clear and refill it in place instead of replacing it.
     */
    private List<ScannedDeviceInfo> mMagnaAvailableDevices = new ArrayList<>();

    /**
     * Guards against starting or stopping the adapter scan twice.
     */
    private boolean mMagnaScanning;
    private MagnaSdkAdapter mMagnaSdkAdapter;
    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    /**
     * Last Wi-Fi state seen; the receiver compares against it so it reacts only to changes.
     */
    private boolean mWifiConnected;

    public WiFiScannerImpl() {
        mMagnaSdkAdapter = MagnaSdkAdapter.getInstance();
        mContext = VolutionBusinessModule.getInstance().getContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void start() {
        // The field is set before the receiver is registered, so a broadcast delivered right after
        // registration finds no change and does nothing.
        mWifiConnected = isWifiConnected();
        handleWifiStateChange();

        mContext.registerReceiver(mWifiListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs whether or not Wi-Fi is up. After a disconnection the timer was just cancelled, so
        // this creates a new one. When connected, it restarts the timer that handleWifiStateChange
        // created.
        startTimer();
    }

    private void handleWifiStateChange() {
        if (!mWifiConnected) {
            handleWiFiDisconnection();
        } else {
            startScanningMagna();
            startTimer();
        }
    }

    /**
     * Drops detector results, the timer and the scan, then sends the emptied list to the callback
     * so listeners see no devices while Wi-Fi is down.
     */
    private void handleWiFiDisconnection() {
        MagnaDetector detector = mMagnaSdkAdapter.getDetector();
        if (detector != null) {
            detector.clear();
        }
        cancelTimer();
        stopScanningMagna();
        mMagnaAvailableDevices.clear();
        getCallback().onAvailableDevicesListUpdated(mMagnaAvailableDevices);
    }

    private void startTimer() {
        // An existing timer is restarted with 3_000; otherwise setupUpdateMagnaStatusTimer creates
        // one and starts it with the same value.
        if (mUpdateMagnaStatusTimer != null) {
            mUpdateMagnaStatusTimer.start(3_000);
        } else {
            setupUpdateMagnaStatusTimer();
        }
    }

    private void cancelTimer() {
        if (mUpdateMagnaStatusTimer != null) {
            mUpdateMagnaStatusTimer.stop();
            mUpdateMagnaStatusTimer = null;
        }
    }

    /**
     * Connected only if some TYPE_WIFI network reports isConnected; a null network array or
     * missing info gives false. API 21 and later check every network, while older versions query
     * the Wi-Fi type directly.
     */
    private boolean isWifiConnected() {
        boolean connected;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = mConnectivityManager.getAllNetworks();
            connected = false;
            if (networks != null) {
                for (Network net : networks) {
                    NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(net);
                    // A network that went away after getAllNetworks has no info any more.
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        connected = true;
                        break;
                    }
                }
            }
        } else {
            NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        }

        return connected;
    }

    private void startScanningMagna() {
        if (!mMagnaScanning) {
            // Each batch from the adapter replaces the shared list with one ScannedDeviceInfo per
            // result, built from its deviceId, address and displayName.
            mMagnaSdkAdapter.startScanning(magnaDeviceInfos -> updateAvailableDevices(magnaDeviceInfos, mMagnaAvailableDevices, magnaDeviceInfo -> new ScannedDeviceInfo(magnaDeviceInfo.deviceId, 1, magnaDeviceInfo.address, magnaDeviceInfo.displayName)), mContext);
        }
        // Set outside the check, so repeated calls, including those from the timer, start nothing
        // while a scan is flagged.
        mMagnaScanning = true;
    }

    private void stopScanningMagna() {
        if (mMagnaScanning) {
            mMagnaSdkAdapter.stopScanning();
        }
        mMagnaScanning = false;
    }

    @Override
    public void stop() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after stop without start or a second stop; this is logged and cleanup
        // continues.
        try {
            mContext.unregisterReceiver(mWifiListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("WiFiScannerImpl", "Receiver not registered");
        }
        stopScanningMagna();
        cancelTimer();
    }

    /**
     * Fires on every connectivity broadcast, including non-Wi-Fi changes; only a flip of the
     * recomputed Wi-Fi state triggers handling.
     */
    private final BroadcastReceiver mWifiListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wifiConnected = isWifiConnected();
            if (wifiConnected != mWifiConnected) {
                mWifiConnected = wifiConnected;
                handleWifiStateChange();
            }
        }
    };


    /**
     * The transformation maps each raw item. The callback always receives mMagnaAvailableDevices,
     * which is the targetList that the only caller passes.
     */
    private <T> void updateAvailableDevices(List<T> rawData, List<ScannedDeviceInfo> targetList, Function<ScannedDeviceInfo, T> rawDataTransformation) {
        targetList.clear();
        for (T device : rawData) {
            targetList.add(rawDataTransformation.apply(device));
        }
        getCallback().onAvailableDevicesListUpdated(mMagnaAvailableDevices);
    }

    private void setupUpdateMagnaStatusTimer() {
        mUpdateMagnaStatusTimer = new HandlerTimer(() -> updateMagnaDevicesStatus());
        mUpdateMagnaStatusTimer.start(3_000);
    }

    /**
     * Syncs stored device data with the scan results and issues a new search on the Magna detector
     */
    /*package*/ final void updateMagnaDevicesStatus() {

        // startScanningMagna does nothing here if the scan flag is already set, so this only
        // restarts a scan that was stopped.
        if (wasStatusUpdated()) {
            startScanningMagna();
        }

        // The search is issued on every tick regardless of the database check; a null detector
        // skips it.
        MagnaDetector detector = mMagnaSdkAdapter.getDetector();

        if (detector != null) {
            detector.issueSearch();
        }


    }

    /**
     * Compares every scanned device with every stored device by case-insensitive id. A name
     * mismatch rewrites the stored record with its old address and makes the result true. Address
     * mismatches go through checkDeviceAddress, which resets the device list and leaves the result
     * unchanged. Example: scanned id ABC named Kitchen against stored abc named Hall writes Hall's
     * address with Kitchen and returns true.
     */
    private boolean wasStatusUpdated() {
        boolean statusUpdated = false;
        KineticDatabaseStorage kineticDatabaseStorage = KineticDatabaseStorage.getInstance(mContext);
        // Read once before the loops, so each comparison uses the values stored before this pass,
        // not those written during it.
        List<VolutionDevice> volutionDevices = kineticDatabaseStorage.readAddedDevices();
        for (ScannedDeviceInfo scannedDeviceInfo : mMagnaAvailableDevices) {
            for (VolutionDevice volutionDevice : volutionDevices) {
                String address = VolutionUtils.normalizeKineticIpAddress(scannedDeviceInfo.getAddress());
                //same device id but display name changed; checkDeviceAddress writes a new address
                if (scannedDeviceInfo.getDeviceId().equalsIgnoreCase(volutionDevice.getDeviceId())
                        && !TextUtils.equals(scannedDeviceInfo.getDisplayName(), volutionDevice.getDisplayName())) {
                    kineticDatabaseStorage.updateDeviceAddressAndDisplayName(scannedDeviceInfo.getDeviceId(), volutionDevice.getAddress(), scannedDeviceInfo.getDisplayName());
                    statusUpdated = true;
                }
                // Runs after the name update, so when both name and address differ, its write of
                // the new address with the scanned name comes last.
                checkDeviceAddress(scannedDeviceInfo, volutionDevice, address);
            }
        }
        return statusUpdated;
    }

    private void checkDeviceAddress(ScannedDeviceInfo scannedDeviceInfo, VolutionDevice volutionDevice, String address) {
        KineticDatabaseStorage kineticDatabaseStorage;
        //same device id but address changed
        kineticDatabaseStorage = KineticDatabaseStorage.getInstance(mContext);
        // The address parameter is already normalized, so the normalized form is both compared and
        // stored; an update also writes the scanned display name.
        if (volutionDevice.getDeviceId().equalsIgnoreCase(scannedDeviceInfo.getDeviceId()) && !volutionDevice.getAddress().equalsIgnoreCase(address)) {
            kineticDatabaseStorage.updateDeviceAddressAndDisplayName(scannedDeviceInfo.getDeviceId(), address, scannedDeviceInfo.getDisplayName());
            getCallback().resetDeviceList();
        }
    }

    @Override
    public List<ScannedDeviceInfo> getAvailableDevices() {
        // Returns the live list, which changes on each scan batch and on disconnection.
        return mMagnaAvailableDevices;
    }
}
