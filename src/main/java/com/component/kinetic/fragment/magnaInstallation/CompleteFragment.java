package com.component.kinetic.fragment.magnaInstallation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.listener.OnMagnaInstallationCompleteListener;
import com.component.kinetic.model.KineticDevice;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.utils.LogUtils;

/**
 * Final installation step: saves the device, clears the back stack and hands control to the
 * Application listener.
 */
public class CompleteFragment extends InstallationBaseFragment {
    private final static String TAG = LogUtils.makeLogTag(CompleteFragment.class);

    private WifiDeviceInfo mWifiDeviceInfo;
    private String mMessage;

    public CompleteFragment() {
        super(R.layout.fragment_magna_setup_step_complete);
    }

    /**
     * Kept in the arguments, so it must be set before the fragment is added. createKineticDevice
     * dereferences it.
     */
    public void setWifiDeviceInfo(WifiDeviceInfo wifiDeviceInfo) {
        keepWifiDeviceInfo(wifiDeviceInfo);
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWifiDeviceInfo = keptWifiDeviceInfo();
        view.findViewById(R.id.okButton).setOnClickListener(v -> complete());
        TextView textView = view.findViewById(R.id.text);
        textView.setText(mMessage);
    }

    private void complete() {
        // The device is written before popping, so it is stored even if popping throws.
        KineticDatabaseStorage.getInstance(getActivity()).writeAddedDevice(createKineticDevice(mWifiDeviceInfo));
        try {
            // Pops the whole back stack of the support fragment manager that holds the steps. An
            // IllegalStateException is logged, not rethrown.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            Log.e(this.getClass().getName(), "IllegalStateException", e);
        } finally {  //Navigate the user back to the device list page.

            // Runs whether or not popping succeeded.
            startDeviceListActivity();
        }
    }

    @NonNull
    private KineticDevice createKineticDevice(WifiDeviceInfo wifiDeviceInfo) {
        KineticDevice kineticDevice = new KineticDevice();
        kineticDevice.setDeviceId(wifiDeviceInfo.getDeviceId());
        kineticDevice.setType(1);
        kineticDevice.setDisplayName(wifiDeviceInfo.getDisplayName());
        kineticDevice.setPort(wifiDeviceInfo.getPort());
        kineticDevice.setAddress(wifiDeviceInfo.getAddress());
        kineticDevice.setSecretKey(wifiDeviceInfo.getSecretKey());
        // Stored as an ordinal, so it depends on TemperatureFormat's declaration order. A new unit's
        // info has UNKNOWN; a stored unit whose Wi-Fi was modified keeps its format.
        kineticDevice.setTemperatureFormat(wifiDeviceInfo.getTemperatureFormat().ordinal());
        kineticDevice.generateId(kineticDevice);
        return kineticDevice;
    }

    private void startDeviceListActivity() {
        OnMagnaInstallationCompleteListener listener = null;

        // If the Application does not implement the listener, nothing navigates after saving.
        if (getActivity().getApplication() instanceof OnMagnaInstallationCompleteListener) {
            listener = (OnMagnaInstallationCompleteListener) getActivity().getApplication();
        }

        if (listener != null) {
            listener.onMagnaInstallationComplete();
        }
    }
}
