package com.component.kinetic;

import android.text.TextUtils;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.VolutionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Pings one device's address on a timer and reports whether it is reachable to the scanner
 * callback.
 */
public class KineticDeviceStatusScannerImpl extends DeviceStatusScanner {

    private static final String TAG = LogUtils.makeLogTag(KineticDeviceStatusScannerImpl.class);
    private Timer mPingTimer = new Timer();

    /**
     * Start ping with device.
     */
    @Override
    public void startScanning(List<ScannedDeviceInfo> scannedDeviceInfos, VolutionDevice device, int itemPosition) {
        // Nothing is scheduled unless a Magna device is stored.
        if (VolutionBusinessModule.getInstance().hasMagnaDeviceInDatabase()) {
            // stopScanning cancels and drops the timer, and a cancelled Timer cannot schedule
            // again, so a new one is created here.
            if (mPingTimer == null) mPingTimer = new Timer();
            setupPingTimer(device, itemPosition);
        }
    }

    /**
     * Stop ping with Magna devices.
     */
    @Override
    public void stopScanning() {
        if (mPingTimer != null) {
            mPingTimer.cancel();
            mPingTimer = null;
        }
    }

    /**
     * Get type of devices, with which scanner is connected.
     */
    @Override
    public int getDeviceType() {
        // Must match KineticComponent.getDeviceType.
        return 1;
    }

    /**
     * Setup ping timer to ping with Magna devices on local network.
     */
    private void setupPingTimer(VolutionDevice device, int itemPosition) {
        PingTimerTask timerTask = new PingTimerTask(device, VolutionUtils.normalizeKineticIpAddress(device.getAddress()), itemPosition);
        try {
            // The first ping runs at once, then 3,000 ms after the previous run ends. Every
            // startScanning call adds another task to the same timer.
            mPingTimer.schedule(timerTask, 0, 3 * 1000);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "setupPingTimer: ", e);
        }
    }

    /**
     * Task for pinging with Magna devices on local network.
     */
    private class PingTimerTask extends TimerTask {

        private String mAddress;
        private VolutionDevice mVolutionDevice;
        private int mItemPosition;

        PingTimerTask(VolutionDevice volutionDevice, String address, int itemPosition) {
            mVolutionDevice = volutionDevice;
            mAddress = address;
            mItemPosition = itemPosition;
        }

        @Override
        public void run() {
            // An empty address skips both the ping and the status callback.
            if (!TextUtils.isEmpty(mAddress)) {
                Boolean pingSuccessful = isPingSuccessful();
                // Runs on the Timer's thread, not the main thread.
                getCallback().updateDeviceStatus(mVolutionDevice, mItemPosition, pingSuccessful);
            }
        }

        /**
         * Run ping to Magna device.
         *
         * @return succeed, if ping successful.
         */
        private Boolean isPingSuccessful() {
            Boolean success;
            Runtime runtime = Runtime.getRuntime();

            try {
                // the address is passed as a single argument so it cannot add options to ping
                Process ipProcess = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", mAddress});
                // Blocks the Timer thread until ping exits, so a slow ping delays every task
                // sharing this timer.
                int exitValue = ipProcess.waitFor();
                // Destroying the ended process closes its streams.
                ipProcess.destroy();
                // "-c 1" sends a single packet; any non-zero exit counts as unreachable.
                success = (exitValue == 0);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                // A failed launch or an interrupt is reported as unreachable.
                success = false;
            }
            return success;
        }
    }

}
