/*
 * Base for the installation step fragments: it keeps the WifiDeviceInfo in the arguments bundle,
 * shows and hides a shared progress dialog, turns failures into alert dialogs and moves to the
 * next step by replacing the container. Both showErrorMessage methods check Wi-Fi first and
 * network connectivity second, so a connectivity alert always wins over a message-specific one.
 * Subclasses pass their layout to the constructor, and CompleteFragment clears the step back stack
 * that showFragment builds.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.component.kinetic.R;
import com.component.kinetic.fragment.BaseFragment;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.dialogs.ProgressDialogFragment;
import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.ConnectionUtils;

/**
 * Contains methods that are common across Installation fragments
 */
public abstract class InstallationBaseFragment extends BaseFragment {
    /**
     * Both keepWifiDeviceInfo and keptWifiDeviceInfo use this key, so they must agree on it.
     */
    private static final String ARGUMENT_WIFI_DEVICE_INFO = "wifiDeviceInfo";

    protected InstallationBaseFragment(@LayoutRes int layoutId) {
        super(layoutId);
    }

    /**
     * Keeps the device info in the arguments, so a fragment that the system recreates still has
     * it. Must be called before the fragment is added.
     */
    protected void keepWifiDeviceInfo(WifiDeviceInfo wifiDeviceInfo) {
        // A new Bundle replaces the whole arguments object, so any argument set earlier is
        // dropped.
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_WIFI_DEVICE_INFO, wifiDeviceInfo);
        setArguments(arguments);
    }

    protected WifiDeviceInfo keptWifiDeviceInfo() {
        // Needs keepWifiDeviceInfo to have run first, since the arguments are set only there.
        return getArguments().getParcelable(ARGUMENT_WIFI_DEVICE_INFO);
    }

    public void showProgressDialog() {

        // The tag and the activity's support fragment manager are the ones that
        // dismissProgressDialog hides through.
        new ProgressDialogFragment()
                .show(getActivity().getSupportFragmentManager(), "ProgressDialogFragment");
    }

    public void showErrorMessage() {
        if (getActivity() != null) {
            // The progress dialog is dismissed before any alert is chosen; when both checks pass,
            // it is dismissed and no alert is shown.
            dismissProgressDialog();

            if (!ConnectionUtils.isWiFiAvailable(getActivity())) {
                showAlertView(R.string.connection_alert_title, R.string.connection_alert_message);
            } else if (!ConnectionUtils.isNetworkConnected(getActivity())) {
                showAlertView(R.string.device_disconnected_alert_title, R.string.device_disconnected_alert_message);
            }
        }
    }

    public void showErrorMessage(String errorMessage)
    {
        // A null or empty message returns early, and the progress dialog stays showing; so does a
        // detached fragment.
        if (TextUtils.isEmpty(errorMessage) || getActivity() == null) {
            return;
        }

        dismissProgressDialog();

        if (!ConnectionUtils.isWiFiAvailable(getActivity())) {
            showAlertView(R.string.connection_alert_title, R.string.connection_alert_message);
        } else if (!ConnectionUtils.isNetworkConnected(getActivity())) {
            showAlertView(R.string.device_disconnected_alert_title, R.string.device_disconnected_alert_message);
        } else if (errorMessage.contains("timeout")) {
            showAlertView(R.string.device_disconnected_alert_title, R.string.device_disconnected_alert_message);
        } else if (errorMessage.contains("Internal TLS error")) {
            showAlertView(R.string.warning_title, R.string.security_key_error);
        }
    }

    protected void showAlertView(@StringRes int title, @StringRes int message) {
        // Checked again here because the method can be called directly, not only through
        // showErrorMessage.
        if (getActivity() != null) {
            AlertManager alertManager = new AlertManager(getActivity());
            alertManager.showAlertDialog(getResources().getString(title), getResources().getString(message));
        }
    }

    public void dismissProgressDialog() {
        // getActivity() is not checked here, so call this only while the fragment is attached.
        ProgressDialogFragment.hide(getActivity().getSupportFragmentManager());
    }

    public void showFragment(Fragment fragment) {
        // The step is skipped when the fragment is detached, its activity is finishing or it is
        // not visible. addToBackStack lets Back return to the previous step, and
        // commitAllowingStateLoss still commits after the activity's state is saved, at the cost
        // that this step may be lost on restore.
        if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }
}
