/*
 * Runs the control screen for one Wi-Fi device. On start it connects using the device info passed
 * in the launching intent and shows a progress view, then picks a main fragment based on the
 * stored user type and whether the device has a PIN. While connected, a timer task pings the
 * device every few seconds; three failed pings in a row lead into the same error path that bus
 * error events use, which clears the container and shows an alert. Every fragment swap goes
 * through one helper that tags the fragment with its class name and pushes it on the back stack.
 * Event-bus registration and the ping timer follow onStart and onStop.
 */
package com.component.kinetic.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.DialogDismissedEvent;
import com.component.kinetic.event.MagnaChangedVarsEvent;
import com.component.kinetic.event.MagnaDidErrorEvent;
import com.component.kinetic.fragment.MagnaTemperatureSetting;
import com.component.kinetic.fragment.ScheduledModeFragment;
import com.component.kinetic.fragment.UserSettingsFragment;
import com.component.kinetic.fragment.commissioner.MagnaCommissionerFragment;
import com.component.kinetic.fragment.commissioner.MagnaCommissionerPinFragment;
import com.component.kinetic.fragment.magraUserFragment.MagnaUserFragment;
import com.component.kinetic.listener.OnMagnaSettingsClickListener;
import com.component.kinetic.listener.OnMagnaSettingsModeClickListener;
import com.component.kinetic.listener.OnMagnaTemperatureSettingsClickListener;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.module.business.enums.UserType;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.ConnectionUtils;
import com.selvitia.utils.utils.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagnaControlActivity extends BaseKineticActivity implements GenericCallbackWithString, OnMagnaTemperatureSettingsClickListener,
        OnMagnaSettingsModeClickListener, OnMagnaSettingsClickListener, AlertManager.OnAlertViewDismissListener {
    public static final String DEVICE_ERROR_DIALOG_ID = "errorDialog";
    public static final String EXTRA_DEVICE_INFO = "deviceInfo";
    private static final String TAG = LogUtils.makeLogTag(MagnaControlActivity.class);
    /**
     * Number of consecutive failed pings that cancels the ping task and runs the device error
     * path.
     */
    private static final int DEVICE_NOT_AVAILABLE_ATTEMPTS_COUNT = 3;
    /**
     * Upper limit for the failure counter (4 here), so repeated failures cannot grow it without
     * bound.
     */
    private static final int DEVICE_NOT_AVAILABLE_COUNT = DEVICE_NOT_AVAILABLE_ATTEMPTS_COUNT + 1;

    private static final String MAIN_CONTAINER_TAG = "mainContainerTag";

    /**
     * Consecutive failed pings. PingTimerTask writes it from the timer thread, and any successful
     * ping resets it to 0.
     */
    private int mDeviceConnectionAttemptsCounter = 0;

    @BindView(R.id.progress)
    protected View progressView;
    private boolean mConnecting;

    /**
     * Null until the first successful connection callback; the bus handlers and the back-press
     * handler check for null before using it.
     */
    private WifiDevice mWifiDevice;

    /**
     * setupPingTimer creates a new Timer on each call; onStop cancels whichever one was created
     * last.
     */
    private Timer mPingTimer;

    public MagnaControlActivity() {
        super(R.layout.activity_magna_control);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            // The tag was saved in onSaveInstanceState and is the fragment's class name. A fragment
            // that the fragment manager has already restored into the container stays as it is.
            String mainFragmentTag = savedInstanceState.getString(MAIN_CONTAINER_TAG);
            if (mainFragmentTag != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mainFragmentTag);
                if (fragment != null && !fragment.isAdded()) {
                    setMainFragment(fragment);
                }
            }
        }
    }

    public final WifiDevice getWifiDevice() {
        return mWifiDevice;
    }

    /**
     * The UI work is handed to requestStateChange rather than run directly. Emptying the container
     * removes the device screens, and refreshing the options menu updates it for the empty screen
     * before the alert appears.
     */
    private void onDeviceError() {
        mConnecting = false;
        requestStateChange(new Runnable() {
            @Override
            public void run() {
                ViewGroup container = findViewById(R.id.container);
                container.removeAllViews();
                invalidateOptionsMenu();
                showAlertView();
            }
        });
    }

    /**
     * If the phone still has a network, the failure is reported as the device disconnecting;
     * otherwise it is reported as a lost connection. Both alerts take this activity as their
     * dismiss listener, and onAlertViewDismissed finishes the activity.
     */
    private void showAlertView() {
        if (ConnectionUtils.isNetworkConnected(getApplicationContext())) {
            showNoConnectionAlertDialog(R.string.device_disconnected_alert_title, R.string.device_disconnected_alert_message, this);
        } else {
            showNoConnectionAlertDialog(R.string.connection_alert_title, R.string.connection_alert_message, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // replaceFragment tags fragments with their class name, so the saved value is the key that
        // onCreate passes to findFragmentByTag.
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (mainFragment != null) {
            outState.putString(MAIN_CONTAINER_TAG, mainFragment.getTag());
        }
    }

    /**
     * The main fragment is replaced only when the container is empty or shows the user fragment.
     * For example, a reconnect from onStart while ScheduledModeFragment is on screen leaves that
     * screen in place.
     */
    private void onDeviceConnected() {
        mConnecting = false;
        progressView.setVisibility(View.GONE);
        setupPingTimer();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null
                || fragment.getTag() != null && fragment.getTag().equals(MagnaUserFragment.class.getName())) {
            setMainFragment();
        }
    }

    /**
     * When there is no device or no device info, nothing is scheduled and mPingTimer keeps its
     * previous value.
     */
    private void setupPingTimer() {
        if (mWifiDevice != null && mWifiDevice.getDeviceInfo() != null) {
            String ip = mWifiDevice.getDeviceInfo().getAddress();
            mPingTimer = new Timer();
            try {
                // Starts pinging immediately, then every 3000 ms. The timer is cancelled in
                // onStop and set up again in onStart.
                mPingTimer.schedule(new PingTimerTask(this, ip), 0, 3000);
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, "onDeviceConnected: ", ex);
            }
        }
    }

    /**
     * Commissioners get the PIN fragment if the device has a PIN and the commissioner fragment if
     * it does not; every other user type gets the user fragment. An instance already held by the
     * fragment manager under the class-name tag is reused. mWifiDevice must be non-null on the
     * commissioner path.
     */
    private void setMainFragment() {
        Fragment newFragment;
        if (SharedPreferencesManager.getInstance().getUserType() == UserType.COMMISSIONER) {
            if (mWifiDevice.getPin() != null) {
                newFragment = getSupportFragmentManager().findFragmentByTag(MagnaCommissionerPinFragment.class.getName());

                if (newFragment == null) {
                    newFragment = new MagnaCommissionerPinFragment();
                }
            } else {
                newFragment = getSupportFragmentManager().findFragmentByTag(MagnaCommissionerFragment.class.getName());

                if (newFragment == null) {
                    newFragment = new MagnaCommissionerFragment();
                }
            }
        } else {
            newFragment = getSupportFragmentManager().findFragmentByTag(MagnaUserFragment.class.getName());

            if (newFragment == null) {
                newFragment = new MagnaUserFragment();
            }
        }
        setMainFragment(newFragment);
    }

    private void setMainFragment(Fragment fragment) {
        progressView.setVisibility(View.GONE);

        replaceFragment(fragment);
    }

    /**
     * Removes the PIN entry from the back stack before pushing the commissioner screen, so
     * pressing back from that screen does not return to PIN entry.
     */
    public void onPinConfirmed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MagnaCommissionerFragment.class.getName());

        if (fragment == null) {
            fragment = new MagnaCommissionerFragment();
        }
        skipPinFragmentFromBackStack();
        setMainFragment(fragment);
    }

    /**
     * When a PIN fragment is found by tag, this pops the top back-stack entry. It relies on that
     * top entry being the PIN screen pushed by askCommissionerPin or setMainFragment.
     */
    private void skipPinFragmentFromBackStack() {
        if (getSupportFragmentManager().findFragmentByTag(MagnaCommissionerPinFragment.class.getName()) != null) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, "onPinConfirmed: " + ex.getMessage());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if this subscriber is already registered; the exception is caught and
        // logged so onStart can continue.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.LOGE(TAG, "Can throw exception that is already registered");
        }
        // Connects only when there is no device yet or it has disconnected; a connected device gets
        // its ping timer back.
        if (mWifiDevice == null || !mWifiDevice.isConnected()) {
            connectToDevice();
        } else {
            setupPingTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the timer here means pings and failure counting only happen while the activity
        // is started.
        EventBus.getDefault().unregister(this);
        if (mPingTimer != null) {
            mPingTimer.cancel();
        }
    }

    /**
     * The success callback runs through requestStateChange and ignores a null device, in which
     * case the progress view stays visible. Failures go to a DeviceConnectionErrorRunnable that
     * holds only a weak reference to this activity.
     */
    private void connectToDevice() {
        mConnecting = true;
        progressView.setVisibility(View.VISIBLE);
        WifiDeviceInfo info = getIntent().getParcelableExtra(EXTRA_DEVICE_INFO);
        WiFiDeviceConnectionProvider.getDeviceAPI().connectToDevice(info, device -> requestStateChange(() -> {
            if (device != null) {
                mWifiDevice = device;
                onDeviceConnected();
            }
        }), new DeviceConnectionErrorRunnable(this));
    }

    /**
     * Uses the default thread mode. Only the device error dialog's id closes the activity; other
     * dismissals are ignored.
     */
    @Subscribe
    public void onDialogDismissed(DialogDismissedEvent dialogDismissedEvent) {
        if (DEVICE_ERROR_DIALOG_ID.equals(dialogDismissedEvent.getId())) {
            finish();
        }
    }

    /**
     * Errors that arrive before any device has connected are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagnaError(MagnaDidErrorEvent event) {
        if (mWifiDevice != null) {
            onDeviceError();
        }
    }

    /**
     * Each changed-variables event asks the connected device to refresh its state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagnaChangedVars(MagnaChangedVarsEvent event) {
        if (mWifiDevice != null) {
            mWifiDevice.updateState();
        }
    }

    public void editScheduledMode(ScheduledMode scheduledMode) {
        // An existing instance is reused by its class-name tag and given the new mode before it is
        // shown again.
        ScheduledModeFragment scheduledModeFragment = (ScheduledModeFragment) getSupportFragmentManager().findFragmentByTag(ScheduledModeFragment.class.getName());

        if (scheduledModeFragment == null) {
            scheduledModeFragment = new ScheduledModeFragment();
        }
        scheduledModeFragment.setScheduledMode(scheduledMode);
        replaceFragment(scheduledModeFragment);
    }

    /**
     * A device without a PIN goes straight to the commissioner screen. With a PIN, a new PIN
     * fragment is always pushed instead of looking up an existing one.
     */
    public void askCommissionerPin() {
        if (mWifiDevice.getPin() == null) {
            onPinConfirmed();
        } else {
            replaceFragment(new MagnaCommissionerPinFragment());
        }
    }

    /**
     * Applies a rename in three places: the device object, its info, and the stored record keyed
     * by device id. Nothing happens when no device is connected.
     */
    @Override
    public void callback(String realName) {
        WifiDevice device = getWifiDevice();

        if (device != null) {
            device.setupDisplayName(realName);
            device.getDeviceInfo().setDisplayName(realName);
            KineticDatabaseStorage.getInstance(this).updateDisplayName(device.getDeviceInfo().getDeviceId(), realName);
        }
    }

    private void replaceFragment(Fragment newFragment) {
        // Using the class name as both tag and back-stack name is what every findFragmentByTag
        // lookup in this activity depends on. commitAllowingStateLoss lets callbacks that arrive
        // after the state is saved still commit without throwing; such a commit may be lost on
        // restore.
        final String backStackFragmentName = newFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFragment, backStackFragmentName)
                .addToBackStack(backStackFragmentName)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        handleBackPress(mWifiDevice);
    }

    @Override
    public void onMagnaTemperatureSettingsClicked() {
        if (!isFinishing()) {
            replaceFragment(MagnaTemperatureSetting.getOrCreate(getSupportFragmentManager()));
        }
    }

    @Override
    public void onMagnaModeClicked(UserType userType) {
        if (userType == UserType.COMMISSIONER) {
            askCommissionerPin();
        } else {
            // Clearing the whole back stack makes the user fragment the only entry, so the next
            // back press disconnects and finishes.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(new MagnaUserFragment());
        }
    }

    @Override
    public void onMagnaSettingsClicked(UserType userType) {
        replaceFragment(UserSettingsFragment.newInstance(userType));
    }

    @Override
    public void onAlertViewDismissed() {
        finish();
    }

    /**
     * With a single back-stack entry, popping it would leave an empty container, so the device is
     * disconnected and the activity finishes instead. For example, with the user fragment and then
     * settings on the stack (two entries), back returns to the user fragment; pressed again at one
     * entry, it finishes.
     */
    protected void handleBackPress(WifiDevice wifiDevice) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (wifiDevice != null) {
                wifiDevice.disconnect();
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Error callback for connectToDevice. The weak reference keeps a pending connection from
     * holding the activity in memory, and the message must be set through setErrorMessage before
     * run for anything to happen.
     */
    public static class DeviceConnectionErrorRunnable implements Runnable {
        private WeakReference<MagnaControlActivity> mActivityWeakReference;
        private String mErrorMessage;

        DeviceConnectionErrorRunnable(MagnaControlActivity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        public void setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
        }

        @Override
        public void run() {
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                MagnaControlActivity activity = mActivityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    handleErrorFlow(activity, mErrorMessage);
                }
            }
        }

        /**
         * A null message leads to no action at all.
         */
        private void handleErrorFlow(MagnaControlActivity activity, String errorMessage) {
            if (errorMessage != null) {
                // Closed-socket errors are retried; anything else is reported to the user
                if (errorMessage.contains("(Bad file descriptor)") || errorMessage.contains("(Bad file number)")
                        || errorMessage.contains("Socket closed")) {
                    activity.connectToDevice();
                } else {
                    activity.onDeviceError();
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread. The weak reference lets the activity be collected
     * even while the timer still holds the task.
     */
    static class PingTimerTask extends TimerTask {
        private WeakReference<MagnaControlActivity> mActivityWeakReference;
        private String mIpAddress;

        PingTimerTask(MagnaControlActivity activity, String ipAddress) {
            mActivityWeakReference = new WeakReference<>(activity);
            mIpAddress = ipAddress;
        }

        @Override
        public void run() {
            if (mActivityWeakReference != null) {
                MagnaControlActivity activity = mActivityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    detectDeviceUnavailability(activity);
                }
            }
        }

        /**
         * The task cancels itself once the counter reaches 3 and posts the error handling to the
         * UI thread. For example, three failures in a row give counts 1, 2, 3, and the third
         * triggers the error; a success in between resets the count to 0.
         */
        private void detectDeviceUnavailability(MagnaControlActivity activity) {
            activity.mDeviceConnectionAttemptsCounter = checkDeviceConnectionAttempts(activity.mDeviceConnectionAttemptsCounter);
            if (activity.mDeviceConnectionAttemptsCounter >= DEVICE_NOT_AVAILABLE_ATTEMPTS_COUNT) {
                cancel();
                activity.runOnUiThread(activity::onDeviceError);
            }
        }

        /**
         * A success returns 0, and a failure returns the previous count plus 1, capped at
         * DEVICE_NOT_AVAILABLE_COUNT. For example, 4 followed by a failure stays 4.
         */
        private int checkDeviceConnectionAttempts(int deviceConnectionAttemptsCounter) {
            int attemptsCount = isPingSuccessful() ? 0 : (deviceConnectionAttemptsCounter + 1);
            if (attemptsCount > DEVICE_NOT_AVAILABLE_COUNT) {
                attemptsCount = DEVICE_NOT_AVAILABLE_COUNT;
            }
            return attemptsCount;
        }

        @NonNull
        private Boolean isPingSuccessful() {
            Boolean success;
            if (TextUtils.isEmpty(mIpAddress)) {
                success = false;
            } else {
                Runtime runtime = Runtime.getRuntime();
                try {
                    // Sends a single echo request. waitFor blocks the timer thread until ping
                    // exits, and exit code 0 means a reply arrived. Destroying the process closes
                    // its streams.
                    Process ping = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", mIpAddress});
                    try {
                        int exitValue = ping.waitFor();
                        success = exitValue == 0;
                    } finally {
                        ping.destroy();
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            return success;
        }
    }
}
