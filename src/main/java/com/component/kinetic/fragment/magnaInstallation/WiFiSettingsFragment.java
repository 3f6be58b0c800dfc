/*
 * Collects the Wi-Fi network a device should join during installation and writes it to the device.
 * The user gives an SSID and a password, and picks the security type by tab. Next connects to the
 * device and writes the access point. Success opens the congratulations step, a write failure
 * shows an error, and a connection failure goes to DeviceConnectionErrorRunnable, which may
 * reconnect. Skip, or Next with incomplete input, goes straight to the completion step. Device
 * info and edit mode must be set before the view is created, because onViewCreated reads both.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.model.WifiAccessPoint;
import com.component.kinetic.model.WifiDeviceInfo;
import com.component.kinetic.view.StepIndicatorView;
import com.selvitia.utils.utils.KeyboardUtils;

import java.lang.ref.WeakReference;

public class WiFiSettingsFragment extends InstallationBaseFragment {

    /**
     * Tab index for an open network; getSecurityType maps it to NONE.
     */
    private static final int OPEN_WIFI_TAB_POSITION = 2;

    @BindView(R.id.stepIndicatorView)
    protected StepIndicatorView stepIndicatorView;

    @BindView(R.id.nextButton)
    protected Button nextButton;

    @BindView(R.id.skipButton)
    protected Button skipButton;

    @BindView(R.id.ssidEditText)
    protected EditText ssidEditText;

    @BindView(R.id.passwordEditText)
    protected EditText passwordEditText;

    @BindView(R.id.tabLayout)
    protected TabLayout tabLayout;

    /**
     * Read only in onViewCreated, so setEditSettingsMode has to be called before the view exists.
     * True turns the screen into an apply-settings form with no step indicator and no skip button.
     */
    private boolean mEditSettingsMode;

    private WifiDeviceInfo mWifiDeviceInfo;

    /**
     * Stores the info through keepWifiDeviceInfo. onViewCreated later copies it back into
     * mWifiDeviceInfo, which connectToDevice and the following fragments use.
     */
    public void setWifiDeviceInfo(WifiDeviceInfo wifiDeviceInfo) {
        keepWifiDeviceInfo(wifiDeviceInfo);
    }

    public WiFiSettingsFragment() {
        super(R.layout.fragment_magna_setup_step_wifi_settings);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mWifiDeviceInfo = keptWifiDeviceInfo();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the open-network tab disables the password field; selecting the PSK or WEP
                // tab enables it again.
                passwordEditText.setEnabled(tab.getPosition() != OPEN_WIFI_TAB_POSITION);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (mEditSettingsMode) {
            stepIndicatorView.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.GONE);
            nextButton.setText(R.string.settings_magna_apply);
            passwordEditText.setImeActionLabel(getString(R.string.settings_magna_apply), EditorInfo.IME_ACTION_DONE);
        }
        // Done on the keyboard acts like Next. Returning true consumes that action, and returning
        // false leaves any other action to default handling.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean applySettings = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onNextButtonClick();
                applySettings = true;
            }
            return applySettings;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the keyboard on the SSID field once the activity exists.
        KeyboardUtils.show(ssidEditText);
    }

    @OnClick(R.id.nextButton)
    public void onNextButtonClick() {
        // Connecting needs the SSID, and a password unless the open-network tab is selected.
        // Otherwise the flow continues exactly as if Skip had been pressed.
        if (!TextUtils.isEmpty(ssidEditText.getText().toString()) &&
                (!TextUtils.isEmpty(passwordEditText.getText().toString())
                        || tabLayout.getSelectedTabPosition() == OPEN_WIFI_TAB_POSITION)) {
            // The progress dialog stays up until showWiFiSettingsCongratulations dismisses it.
            showProgressDialog();
            connectToDevice();
        } else {
            onSkipButtonClick();
        }
    }

    /**
     * The field texts and the selected tab are read inside the connection callback, when the
     * device is reached, not at click time. A failed write calls showErrorMessage. A failed
     * connection runs DeviceConnectionErrorRunnable, whose retry path calls this method again.
     */
    private void connectToDevice() {
        WiFiDeviceConnectionProvider.getDeviceAPI()
                .connectToDevice(mWifiDeviceInfo,
                        device -> {
                            device.writeWifiConfig(
                                    new WifiAccessPoint(ssidEditText.getText().toString(),
                                            passwordEditText.getText().toString(), getSecurityType()),
                                    this::showWiFiSettingsCongratulations,
                                    this::showErrorMessage
                            );
                        }, new DeviceConnectionErrorRunnable(this));
    }

    private WifiAccessPoint.SecurityType getSecurityType() {
        WifiAccessPoint.SecurityType securityType;

        // Tab 0 gives PSK and tab 1 gives WEP. Tab 2, or any other position, gives NONE; this
        // includes -1, which is returned when no tab is selected.
        switch (tabLayout.getSelectedTabPosition()) {

            case 0:
                securityType = WifiAccessPoint.SecurityType.PSK;
                break;

            case 1:
                securityType = WifiAccessPoint.SecurityType.WEP;
                break;

            case OPEN_WIFI_TAB_POSITION:
                securityType = WifiAccessPoint.SecurityType.NONE;
                break;

            default:
                securityType = WifiAccessPoint.SecurityType.NONE;
                break;
        }

        return securityType;
    }

    public void setEditSettingsMode(boolean editSettingsMode) {
        mEditSettingsMode = editSettingsMode;
    }

    @OnClick(R.id.skipButton)
    public void onSkipButtonClick() {
        // Hides the keyboard from both fields before replacing the screen. No progress dialog is
        // open on this path, so none is dismissed.
        KeyboardUtils.hide(ssidEditText);
        KeyboardUtils.hide(passwordEditText);
        CompleteFragment completeFragment = new CompleteFragment();
        completeFragment.setWifiDeviceInfo(mWifiDeviceInfo);
        completeFragment.setMessage(getString(R.string.add_magna_complete_text_direct));
        showFragment(completeFragment);
    }

    final void showWiFiSettingsCongratulations() {
        // Closes the dialog shown by onNextButtonClick before switching fragments.
        dismissProgressDialog();
        KeyboardUtils.hide(ssidEditText);
        KeyboardUtils.hide(passwordEditText);
        WiFiSettingsCongratulationsFragment fragment = new WiFiSettingsCongratulationsFragment();
        fragment.setWifiDeviceInfo(mWifiDeviceInfo);
        showFragment(fragment);
    }

    /**
     * Handles a failed connection for the fragment. The fragment is held weakly, so a pending
     * callback does not keep it reachable.
     */
    public static class DeviceConnectionErrorRunnable implements Runnable {

        private WeakReference<WiFiSettingsFragment> mFragmentWeakReference;

        private String mErrorMessage;

        public void setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
        }

        DeviceConnectionErrorRunnable(WiFiSettingsFragment fragment) {
            mFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // Does nothing if the fragment is gone or not visible, so no retry or error appears
            // for a screen that has already left.
            if (mFragmentWeakReference != null && mFragmentWeakReference.get() != null) {
                WiFiSettingsFragment fragment = mFragmentWeakReference.get();
                if (fragment != null && fragment.isVisible()) {
                    handleErrorFlow(fragment, mErrorMessage);
                }
            }
        }

        private void handleErrorFlow(WiFiSettingsFragment fragment, String errorMessage) {
            // A null message does nothing. A message naming a bad file descriptor, a bad file
            // number or a closed socket reconnects and writes again through connectToDevice. Any
            // other message shows the error.
            if (errorMessage != null) {
                if (errorMessage.contains("(Bad file descriptor)") ||
                        errorMessage.contains("(Bad file number)") ||
                        errorMessage.contains("Socket closed")) {
                    fragment.connectToDevice();
                } else {
                    fragment.showErrorMessage();
                }
            }
        }
    }
}
