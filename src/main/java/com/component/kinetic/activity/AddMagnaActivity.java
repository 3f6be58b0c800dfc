/*
 * Runs the setup of a device as a series of screens in one container. If the launching intent asks
 * for the WAN-only change mode, it opens the WLAN settings screen for an existing device.
 * Otherwise it starts the new-device steps at the security key screen, with a Wi-Fi scanner that
 * follows the activity's start and stop. Scan updates push device counts to that screen and can
 * start a connection while the welcome dialog is up. Connection callbacks then lead to the naming
 * screen, back to the welcome dialog, to an alert or to the wrong-key flow.
 */
package com.component.kinetic.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.component.kinetic.NewDeviceConnectionHelper;
import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.api.magna.realDevice.WiFiScannerImpl;
import com.component.kinetic.fragment.magnaInstallation.SecurityKeyFragment;
import com.component.kinetic.fragment.magnaInstallation.SetupNameFragment;
import com.component.kinetic.fragment.magnaInstallation.WellcomeInformationFragment;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsFragment;
import com.component.kinetic.listener.NewDeviceConnectionListener;
import com.component.kinetic.listener.OnConnectDirectlyClickListener;
import com.component.kinetic.listener.OnConnectToDeviceClickListener;
import com.component.kinetic.model.WifiAccessPoint;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.utils.dialogs.ProgressDialogFragment;
import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.ConnectionUtils;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;

import java.util.List;

public class AddMagnaActivity extends BaseKineticActivity implements Scanner.Callback,
        OnConnectToDeviceClickListener, NewDeviceConnectionListener, OnConnectDirectlyClickListener {
    public static final String SETUP_MODE_KEY = "setupModeKey";
    public static final String SETUP_MODE_ONLY_WAN_CHANGE = "setupModeOnlyWanKey";
    public static final String WIFI_DEVICE_INFO_KEY = "wifiDeviceInfoKey";
    private static final String EXTRA_ACCESS_POINT = "accessPoint";
    private static final String TAG = LogUtils.makeLogTag(AddMagnaActivity.class);
    private WellcomeInformationFragment mWellcomeInformationFragment;
    private SecurityKeyFragment mSecurityKeyFragment;
    /**
     * Starts true, is cleared when the device rejects the key with a TLS error, and is set again
     * when a device is found. While it is false, scan updates never start an automatic connection.
     */
    private boolean isPasswordCorrect;
    private NewDeviceConnectionHelper mNewDeviceConnectionHelper;
    private ProgressDialogFragment mProgressDialogFragment;
    private AlertManager mAlertManager;
    /**
     * Stays unset until a connect click supplies it. It decides whether a rejected key is reported
     * on the security key screen or in an alert.
     */
    private String mDeviceId;
    private String mSecurityKey;
    /**
     * Created only in the new-device path, so in WAN-only mode it stays null and onStart and
     * onStop skip it.
     */
    private WiFiScannerImpl mWiFiScanner;
    private WifiAccessPoint mSelectedAccessPoint;

    public AddMagnaActivity() {
        super(R.layout.activity_add_magna);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The access point is only in the bundle when the activity is being recreated.
        if (savedInstanceState != null) {
            mSelectedAccessPoint = savedInstanceState.getParcelable(EXTRA_ACCESS_POINT);
        }
        mAlertManager = new AlertManager(this);
        // The two modes exclude each other: the scanner, helper, dialogs and fragments exist only
        // when the WAN-only branch did not take over.
        if (!setupOnlyWlan()) {
            setupNewDevice();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWiFiScanner != null) {
            mWiFiScanner.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWiFiScanner != null) {
            mWiFiScanner.stop();
        }
    }

    private boolean setupOnlyWlan() {
        // In WAN-only change mode, go directly to the WLAN settings screen
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getString(SETUP_MODE_KEY) != null
                && getIntent().getExtras().getString(SETUP_MODE_KEY).equals(SETUP_MODE_ONLY_WAN_CHANGE)) {

            // The existing device's info comes as a parcelable extra and is handed to the settings
            // screen in edit mode.
            WifiDeviceInfo wifiDeviceInfo = getIntent().getExtras().getParcelable(WIFI_DEVICE_INFO_KEY);
            WiFiSettingsFragment fragment = new WiFiSettingsFragment();
            fragment.setEditSettingsMode(true);
            fragment.setWifiDeviceInfo(wifiDeviceInfo);

            // Unlike the new-device steps, this adds no back stack entry, so the back stack count
            // stays zero and back presses fall through to the default handling.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    private void setupNewDevice() {
        Drawable cancel = SDKResourceHelper.getDrawable(this, R.drawable.cancel);
        cancel.setColorFilter(SDKResourceHelper.getColor(this, R.color.global_tint_color), PorterDuff.Mode.SRC_ATOP);

        setupToolbar(cancel, v -> finish());
        mWiFiScanner = new WiFiScannerImpl();
        mWiFiScanner.setCallback(this);
        // Starting true lets the first scan update with devices connect automatically.
        isPasswordCorrect = true;
        mProgressDialogFragment = new ProgressDialogFragment();
        mNewDeviceConnectionHelper = new NewDeviceConnectionHelper(this);
        mWellcomeInformationFragment = new WellcomeInformationFragment();
        // A recreated activity keeps the restored steps and their security key screen.
        mSecurityKeyFragment = (SecurityKeyFragment) getSupportFragmentManager().findFragmentByTag(SecurityKeyFragment.class.getName());
        if (mSecurityKeyFragment == null) {
            mSecurityKeyFragment = new SecurityKeyFragment();
            // Only on a fresh start: the security key screen becomes the first back stack entry,
            // which onBackPressed treats as the last step.
            showSecurityKey();
        }
    }

    final void showWellcomeInformation() {
        // The checks keep the same dialog instance from being shown twice.
        if (mWellcomeInformationFragment != null && !mWellcomeInformationFragment.isAdded() && !mWellcomeInformationFragment.isVisible()) {
            mWellcomeInformationFragment.show(getSupportFragmentManager(), WellcomeInformationFragment.TAG);
        }
    }

    private void showSecurityKey() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mSecurityKeyFragment, SecurityKeyFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_ACCESS_POINT, mSelectedAccessPoint);
    }

    @Override
    public void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> scannedDeviceInfoList) {
        // The count is taken from the helper's own list, not from the list passed in, and the
        // helper turns it into the amount that is shown.
        int devicesCount = mNewDeviceConnectionHelper.getAvailableWifiDevices().size();
        int availableDevicesAmount = mNewDeviceConnectionHelper.getAvailableDevicesSize(devicesCount);
        showAvailableDevicesNumber(availableDevicesAmount);
        // The count is shown first, and only then can an automatic connection start.
        connectAutomaticallyIfNeeded(availableDevicesAmount);
    }

    private void connectAutomaticallyIfNeeded(int availableDevicesAmount) {
        // All conditions must hold. For example, with the welcome dialog visible, 2 devices found
        // and no rejected key, the dialog is dismissed and connect() runs with the stored key.
        // With 0 devices, or after a TLS rejection, nothing happens.
        if (mWellcomeInformationFragment != null && mWellcomeInformationFragment.isVisible() && mNewDeviceConnectionHelper != null && availableDevicesAmount > 0 && isPasswordCorrect) {
            mWellcomeInformationFragment.dismissAllowingStateLoss();
            connect();
        }
    }

    private void showAvailableDevicesNumber(int availableDevicesAmount) {
        // The scan callback can arrive while the security key screen is not attached, so the count
        // is only set when it is added.
        if (mSecurityKeyFragment != null && mSecurityKeyFragment.isAdded() && mNewDeviceConnectionHelper != null) {
            mSecurityKeyFragment.setNumberOfDevices(availableDevicesAmount);
        }
    }

    @Override
    public void resetDeviceList() {
        // do nothing.
    }

    @Override
    public void onConnectToDeviceClicked(String deviceId, String deviceSecurityKey) {
        // Both values are kept for connect() and for choosing how a rejected key is reported.
        mDeviceId = deviceId;
        mSecurityKey = deviceSecurityKey;
        connect();
    }

    private void connect() {
        // The progress dialog is requested before the helper starts, so it covers the whole
        // attempt until a result callback dismisses it.
        requestStateChange(this::showProgressDialog);
        mNewDeviceConnectionHelper.connect(mSecurityKey);
    }

    @Override
    public void onNewDeviceFound(WifiDevice wifiDevice) {
        // A found device shows that the key was accepted, so automatic connections are allowed
        // again.
        isPasswordCorrect = true;

        WifiDeviceInfo wifiDeviceInfo = wifiDevice.getDeviceInfo();

        // The device info is read before the device is disconnected and is then passed to the
        // naming screen.
        wifiDevice.disconnect();
        requestStateChange(this::dismissProgressDialog);
        showNameSettings(wifiDeviceInfo);
    }

    @Override
    public void onNoNewDevicesFound() {
        // Two separate requests: the progress dialog goes away before the welcome dialog returns.
        requestStateChange(this::dismissProgressDialog);
        requestStateChange(this::showWellcomeInformation);
    }

    private void showNameSettings(WifiDeviceInfo wifiDeviceInfo) {
        SetupNameFragment fragment = new SetupNameFragment();
        fragment.setWifiDeviceInfo(wifiDeviceInfo);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    final void showProgressDialog() {
        if (!mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.show(getSupportFragmentManager(), "ProgressDialogFragment");
        }
    }

    final void dismissProgressDialog() {
        try {
            // Any exception from dismissing is logged rather than thrown, since several callbacks
            // call this.
            mProgressDialogFragment.dismissAllowingStateLoss();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "dismissProgressDialog", ex);
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // Empty or null messages are ignored and leave any progress dialog up. Otherwise the
        // causes are checked in order: no Wi-Fi, then no network, then the message text. A message
        // that matches none of them only dismisses the progress dialog.
        if (!TextUtils.isEmpty(errorMessage)) {
            dismissProgressDialog();
            if (!ConnectionUtils.isWiFiAvailable(this)) {
                showAlertView(R.string.connection_alert_title, R.string.connection_alert_message);
            } else if (!ConnectionUtils.isNetworkConnected(this)) {
                showAlertView(R.string.device_disconnected_alert_title, R.string.device_disconnected_alert_message);
            } else if (errorMessage.contains("timeout")) {
                requestStateChange(this::showWellcomeInformation);
            } else if (errorMessage.contains("Internal TLS error")) {
                handleNotValidSecurityKeyFlow();
            }
        }
    }

    @Override
    public void onConnectDirectlyClicked() {
        // A direct connection is treated like a search that found no device, which shows the
        // welcome dialog again.
        onNoNewDevicesFound();
    }

    private void handleNotValidSecurityKeyFlow() {
        // Blocks automatic connections until a device is found.
        isPasswordCorrect = false;
        if (TextUtils.isEmpty(mDeviceId)) {
            mSecurityKeyFragment.showWrongDeviceCredentialsMessage();
        } else {
            mNewDeviceConnectionHelper.showWrongDeviceCredentialsAlertView(this);
        }
    }

    private void showAlertView(@StringRes int title, @StringRes int message) {
        mAlertManager.showAlertDialog(getResources().getString(title), getResources().getString(message));
    }

    @Override
    public void onBackPressed() {
        // A single entry means only the security key screen is left, so back closes the activity
        // instead of leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
