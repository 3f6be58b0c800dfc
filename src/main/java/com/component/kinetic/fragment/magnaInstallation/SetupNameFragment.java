/*
 * Lets the user rename a device during installation: the text box is prefilled with the stored
 * display name, a length filter caps typing, and either the Next button or the keyboard's done
 * action runs showWiFiSettings. That method converts the typed text and sets it on the shared
 * WifiDeviceInfo. It asks the device API to connect and push the name, writes it to
 * KineticDatabaseStorage, and opens the Wi-Fi settings step with the same info object.
 * setWifiDeviceInfo must be called before the view is created.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.KeyboardUtils;
import com.selvitia.utils.utils.MagnaNamingUtils;

public class SetupNameFragment extends InstallationBaseFragment {

    /**
     * Read back from the arguments in onViewCreated; this same object is renamed and handed to
     * WiFiSettingsFragment.
     */
    private WifiDeviceInfo mWifiDeviceInfo;
    @BindView(R.id.deviceName)
    protected EditText deviceName;

    public SetupNameFragment() {
        super(R.layout.fragment_magna_setup_name);
    }

    /**
     * Must be called before the fragment is added: onViewCreated reads mWifiDeviceInfo back from
     * the arguments, and it and showWiFiSettings use it with no null check.
     */
    public void setWifiDeviceInfo(WifiDeviceInfo wifiDeviceInfo) {
        keepWifiDeviceInfo(wifiDeviceInfo);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mWifiDeviceInfo = keptWifiDeviceInfo();

        deviceName.setText(mWifiDeviceInfo.getDisplayName());

        //Max Characters
        deviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The cap starts at 31 characters; when isMaxLength is true for the current text,
                // the cap shrinks to the text's length, e.g. 20 characters give a 20-character
                // filter, so nothing more can be typed. The filter is rebuilt after every edit.
                int maxLength = 31;
                if (MagnaNamingUtils.isMaxLength(deviceName.getText().toString())) {
                    maxLength = deviceName.getText().length();
                }

                // setFilters replaces any filters already on the field with this single one.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                deviceName.setFilters(filterArray);
            }
        });

        //Finish with the keyboard's done action
        deviceName.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the done action is consumed; other actions return false so the default handling
            // still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                showWiFiSettings();
                handled = true;
            }
            return handled;
        });

        KeyboardUtils.show(deviceName);
    }

    @OnClick(R.id.next)
    public void onNextButtonClick() {
       showWiFiSettings();
    }

    public void showWiFiSettings() {
        // The name is converted once, and this one value goes to the device, the info object and
        // storage.
        final String newName = MagnaNamingUtils.convertToDeviceString(deviceName.getText().toString());
        mWifiDeviceInfo.setDisplayName(newName);
        // On a successful connection the activity, cast to BaseActivity, runs setupDisplayName
        // through requestStateChange; on failure an error message is shown.
        WiFiDeviceConnectionProvider.getDeviceAPI().connectToDevice(mWifiDeviceInfo, wifiDevice -> ((BaseActivity) getActivity()).requestStateChange(() -> {
            wifiDevice.setupDisplayName(newName);
        }), () -> {
            showErrorMessage();
        });

        // Storage update and navigation run as soon as connectToDevice returns, regardless of
        // which callback fires.
        KineticDatabaseStorage.getInstance(getActivity()).updateDisplayName(mWifiDeviceInfo.getDeviceId(), newName);

        WiFiSettingsFragment fragment = new WiFiSettingsFragment();
        fragment.setWifiDeviceInfo(mWifiDeviceInfo);
        showFragment(fragment);
    }
}
