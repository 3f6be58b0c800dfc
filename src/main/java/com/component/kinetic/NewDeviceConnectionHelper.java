/*
 * Connects to newly discovered Wi-Fi devices and reports to the hosting context when it implements
 * NewDeviceConnectionListener. connect asks the device API for available devices and drops those
 * whose deviceId matches a stored device of type 1. It then starts one connection per remaining
 * device with the same key. Each success is reported separately, while one shared error runnable
 * counts failures and reports an error only when its count reaches zero. The class also shows a
 * wrong-credentials alert with a support email action and keeps a counter used to decide when
 * devices count as unavailable.
 */
package com.component.kinetic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.listener.NewDeviceConnectionListener;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.utils.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewDeviceConnectionHelper {

    private static final String TAG = LogUtils.makeLogTag(NewDeviceConnectionHelper.class);

    /**
     * Number of consecutive zero calls to getAvailableDevicesSize after which it returns 0.
     */
    private static final int DEVICE_NOT_AVAILABLE_COUNT = 3;

    private Context mContext;
    private NewDeviceConnectionListener mNewDeviceConnectionListener;
    private DeviceConnectionErrorRunnable mDeviceConnectionErrorRunnable;

    /**
     * Consecutive zero calls since the last non-zero call.
     */
    private int mAvailableDevicesCount;
    /**
     * Last non-zero value passed in; it is returned until the zero streak reaches
     * DEVICE_NOT_AVAILABLE_COUNT.
     */
    private int mAvailableDevicesCounter;

    private int mVersionCode;
    private String mVersionName;

    public NewDeviceConnectionHelper(Context context) {
        mContext = context;
        // The listener can only be the context itself. If the context does not implement the
        // interface, every success, error and empty result is dropped silently.
        if (mContext instanceof NewDeviceConnectionListener) {
            mNewDeviceConnectionListener = (NewDeviceConnectionListener) mContext;
        }
        // One error runnable serves all connection attempts of this helper, so each
        // connectMultipleDevices call overwrites its remaining count.
        mDeviceConnectionErrorRunnable = new DeviceConnectionErrorRunnable(this);
    }

    public void connect(String password) {
        List<WifiDeviceInfo> newDevices = getAvailableWifiDevices();
        LogUtils.LOGE(TAG, "newDevices = " + newDevices.size());
        // An empty list, whether nothing was found or everything found is already stored, goes to
        // onNoNewDevicesFound instead.
        if (!newDevices.isEmpty()) {
            connectMultipleDevices(password, newDevices);
        } else {
            onNoNewDevicesFound();
        }
    }

    /**
     * Get list of devices, which are available for connection via Wifi and not added yet.
     *
     * @return list of device information classes.
     */
    @NonNull
    public List<WifiDeviceInfo> getAvailableWifiDevices() {
        List<WifiDeviceInfo> availableWifiDevices = WiFiDeviceConnectionProvider.getDeviceAPI().getAvailableWifiDevices();
        LogUtils.LOGE(TAG, "availableWifiDevices: " + availableWifiDevices.size());
        // The context passed here only matters if the storage singleton does not exist yet.
        KineticDatabaseStorage kineticDatabaseStorage = KineticDatabaseStorage.getInstance(mContext);
        List<VolutionDevice> storedVolutionDevices = kineticDatabaseStorage.readAddedDevices();
        List<WifiDeviceInfo> newDevices = new ArrayList<>();

        //here we find out which devices are already stored
        for (WifiDeviceInfo foundDevice : availableWifiDevices) {
            if (!isDeviceAlreadyAdded(foundDevice, storedVolutionDevices)) {
                newDevices.add(foundDevice);
            }
        }

        return newDevices;
    }

    /**
     * Get available devices count, use this method once with any non-zero integer to reset counter or
     * call this method with 0 counter to increase internal counter; once it has been called
     * DEVICE_NOT_AVAILABLE_COUNT times with 0 the returned count becomes 0 until reset
     */
    public int getAvailableDevicesSize(int availableDevicesCounter) {
        if (availableDevicesCounter != 0) {
            mAvailableDevicesCount = 0;
            mAvailableDevicesCounter = availableDevicesCounter;
        } else {
            mAvailableDevicesCount++;
        }

        // Example: a call with 4 sets count 0 and counter 4, returning 4. The following calls with
        // 0 give count 1 (returns 4), count 2 (returns 4), then count 3, which equals the limit
        // and returns 0. A fourth 0 gives count 4, and the counter stays 0.
        if (mAvailableDevicesCount == DEVICE_NOT_AVAILABLE_COUNT) {
            mAvailableDevicesCounter = 0;
        }

        return mAvailableDevicesCounter;
    }

    /**
     * compare device ids and check discovered devices that already added
     */
    private boolean isDeviceAlreadyAdded(WifiDeviceInfo foundDeviceInfo, List<VolutionDevice> storedVolutionDevices) {
        boolean isAdded = false;
        for (VolutionDevice volutionDevice : storedVolutionDevices) {
            // A stored device only matches if it has a non-null deviceId and type 1. A found
            // device with a null deviceId never matches, because equals(null) is false.
            if (volutionDevice.getDeviceId() != null &&
                    volutionDevice.getType() == 1 &&
                    volutionDevice.getDeviceId().equals(foundDeviceInfo.getDeviceId())) {
                isAdded = true;
                break;
            }
        }
        return isAdded;
    }

    private void connectMultipleDevices(String securityKey, List<WifiDeviceInfo> availableWifiDevices) {
        // Set before any attempt starts so that each failure counts down from the full number.
        // With 3 devices and 3 failures the count reaches 0 and one error is shown. With 2
        // failures and 1 success it stops at 1 and no error is shown.
        mDeviceConnectionErrorRunnable.setDevicesCount(availableWifiDevices.size());
        for (WifiDeviceInfo wifiDeviceInfo : availableWifiDevices) {
            connectToDevice(wifiDeviceInfo.getDeviceId(), securityKey);
        }
    }

    private void connectToDevice(String deviceId, String securityKey) {
        // A success goes straight to the listener for that device. A failure runs the shared
        // runnable, which shows whatever setErrorMessage last stored, or null if it was never set.
        WiFiDeviceConnectionProvider.getDeviceAPI().connectToDevice(deviceId, securityKey,
                result -> onDeviceConnected(result),
                mDeviceConnectionErrorRunnable);
    }

    final void onDeviceConnected(WifiDevice wifiDevice) {
        if (mNewDeviceConnectionListener != null) {
            mNewDeviceConnectionListener.onNewDeviceFound(wifiDevice);
        }
    }

    private void onNoNewDevicesFound() {
        if (mNewDeviceConnectionListener != null) {
            mNewDeviceConnectionListener.onNoNewDevicesFound();
        }
    }

    public static class DeviceConnectionErrorRunnable implements Runnable {

        /**
         * The weak reference means a pending failure callback does not keep the helper, or its
         * context, reachable.
         */
        private WeakReference<NewDeviceConnectionHelper> mHelperWeakReference;
        private String mErrorMessage;
        private int mDevicesCount;

        DeviceConnectionErrorRunnable(NewDeviceConnectionHelper helper) {
            mHelperWeakReference = new WeakReference<>(helper);
        }

        public void setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
        }

        void setDevicesCount(int devicesCount) {
            mDevicesCount = devicesCount;
        }

        @Override
        public void run() {
            // Only failures decrement the count. More failures than the count drive it below zero,
            // so the error is shown once at most. The count is still decremented after the helper
            // has been collected.
            mDevicesCount--;
            if (mHelperWeakReference != null && mHelperWeakReference.get() != null) {
                NewDeviceConnectionHelper helper = mHelperWeakReference.get();
                if (helper != null && helper.mNewDeviceConnectionListener != null && mDevicesCount == 0) {
                    //show the error once every connection attempt has failed
                    helper.mNewDeviceConnectionListener.showErrorMessage(mErrorMessage);
                }
            }
        }
    }

    public void showWrongDeviceCredentialsAlertView(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.connection_alert_title);
        builder.setMessage(R.string.device_credentials_alert_message);

        builder.setPositiveButton(R.string.device_select_report_a_problem, (dialog, which) -> {
            dialog.dismiss();
            reportProblem(activity);
        });

        builder.setNegativeButton(R.string.device_credentials_alert_button_close, (dialog, i) -> dialog.dismiss());
        builder.create().show();
    }

    private void reportProblem(final Activity activity) {
        setupBuildInfo();

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO takes its recipient from this data URI, which is built from the support
        // mail resource.
        emailIntent.setData(Uri.parse(mContext.getString(R.string.brand_support_mail)));
        // The format resource is filled with the version code and then the version name. These
        // stay 0 and null if the package info could not be read.
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), mContext.getString(R.string.brand_support_mail_subject), mVersionCode, mVersionName));
        try {
            // If no app can handle the chooser, the exception is caught and a toast is shown
            // instead.
            activity.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.send_email_using)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(mContext, mContext.getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
            LogUtils.LOGE(TAG, "reportProblem", ex);
        }
    }

    private void setupBuildInfo() {
        PackageInfo packageInfo = getPackageInfo();

        if (packageInfo != null) {
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        }
    }

    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            // Casts mContext to Activity, so this requires the helper to have been built with an
            // Activity; any other context type throws ClassCastException here.
            packageInfo = ((Activity) mContext).getApplication().getPackageManager()
                    .getPackageInfo(((Activity) mContext).getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package returns null, which leaves the version fields unchanged.
            e.printStackTrace();
        }
        return packageInfo;
    }
}
