/*
 * A setup step shown after Wi-Fi configuration. The ready button asks the device API whether the
 * device is reachable: on success it dismisses any progress dialog and opens CompleteFragment with
 * a direct-completion message and the same device info; on failure it shows an error. Another
 * button opens the system Wi-Fi settings.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.BaseActivity;

public class WiFiSettingsCongratulationsFragment extends InstallationBaseFragment {

    /**
     * Filled from the arguments in onViewCreated, so it is null until the view exists.
     */
    private WifiDeviceInfo mWifiDeviceInfo;

    public WiFiSettingsCongratulationsFragment() {
        super(R.layout.fragment_magna_setup_step_wifi_settings_congratulations);
    }

    /**
     * Kept in the arguments, so it must be set before the fragment is added; it is passed to
     * checkDeviceIsAvailable and to CompleteFragment.
     */
    public void setWifiDeviceInfo(WifiDeviceInfo wifiDeviceInfo) {
        keepWifiDeviceInfo(wifiDeviceInfo);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mWifiDeviceInfo = keptWifiDeviceInfo();
    }

    @OnClick(R.id.openSettings)
    public void onOpenSettingsClick() {
        BaseActivity.openWifiSettings(getActivity());
    }

    @OnClick(R.id.readyButton)
    public void onContinueClick() {
        // The availability check decides the path: the success callback goes on to completion, and
        // the failure callback stays here with an error.
        WiFiDeviceConnectionProvider.getDeviceAPI().checkDeviceIsAvailable(mWifiDeviceInfo, () -> {
            onSkipButtonClick();
        }, () -> {
            showErrorMessage();
        });
    }

    public void onSkipButtonClick() {
        // Any progress dialog is closed before the screen changes, so it doesn't stay over the
        // next step.
        dismissProgressDialog();
        CompleteFragment completeFragment = new CompleteFragment();
        completeFragment.setMessage(getString(R.string.add_magna_complete_text_direct));
        completeFragment.setWifiDeviceInfo(mWifiDeviceInfo);
        showFragment(completeFragment);
    }
}
