/*
 * Shows live readings from the current device while it is in commissioner mode, and sends fan-mode
 * changes made in the settings view to the device. initView binds the views, hands the device to
 * the settings view, registers this fragment for fan-mode changes and starts the first
 * configurable airflow. onResume starts commissioner mode and onPause stops it, so the mode is
 * requested only while the fragment is resumed. updateUI refreshes the readings and unit labels,
 * and the settings menu item passes control to the host activity as an end user.
 */
package com.component.kinetic.fragment.commissioner;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.listener.OnMagnaSettingsClickListener;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.view.commissioner.CommissionerSettingsView;
import com.selvitia.module.business.enums.UserType;
import com.selvitia.utils.utils.LogUtils;

import java.util.Locale;

public class MagnaCommissionerFragment extends BaseMagnaCommissionerFragment implements CommissionerSettingsView.FanModeChangedListener {

    private static final String TAG = LogUtils.makeLogTag(MagnaCommissionerFragment.class);

    @BindView(R.id.settingsView)
    protected CommissionerSettingsView graphView;
    @BindView(R.id.internalRelativeHumidity)
    protected TextView internalRelativeHumidityView;
    @BindView(R.id.externalRelativeHumidity)
    protected TextView externalRelativeHumidityView;
    @BindView(R.id.airSupplyTemperature)
    protected TextView airSupplyTemperatureView;
    @BindView(R.id.internalTemperature)
    protected TextView internalTemperatureView;
    @BindView(R.id.extractFlowRate)
    protected TextView extractFlowRateView;
    @BindView(R.id.supplyFlowRate)
    protected TextView supplyFlowRateView;
    @BindView(R.id.extractTextView)
    protected TextView extractTextView;
    @BindView(R.id.supplyTextView)
    protected TextView supplyTextView;

    /**
     * Set to the host activity when it implements OnMagnaSettingsClickListener, otherwise null, in
     * which case the settings menu item is ignored here.
     */
    private OnMagnaSettingsClickListener mClickListener;

    public MagnaCommissionerFragment() {
        super(R.layout.fragment_magna_commissioner);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnMagnaSettingsClickListener) {
            mClickListener = (OnMagnaSettingsClickListener) activity;
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Binding has to come first, because every @BindView field stays null until this call
        // fills it.
        ButterKnife.bind(this, view);
        graphView.setDevice(getDevice());
        graphView.setPickersValues();
        graphView.setFanModeChangedListener(this);
        runSelectedAirflow();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, so the settings item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.end_user_control, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCommissionerMode();
    }

    @Override
    public void onPause() {
        stopCommissionerMode();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings && mClickListener != null) {
            mClickListener.onMagnaSettingsClicked(UserType.END_USER);
        }
        // The superclass supplies the return value even when settings was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFanModeChanged(FanMode fanMode) {
        if (getDevice() != null) {
            getDevice().runFanModeAsCommissioner(fanMode);
        }
    }

    @Override
    public void updateUI() {
        final WifiDevice device = getDevice();
        // With no device, the views keep whatever text they last showed.
        if (device != null) {
            graphView.setDevice(device);
            // Humidity is rounded before display, so a reading of 45.6 shows as 46, and a null
            // reading shows the not-available text.
            internalRelativeHumidityView.setText(formatHumidity(device.getExtractHumidity()));
            externalRelativeHumidityView.setText(formatHumidity(device.getIntakeHumidity()));
            airSupplyTemperatureView.setText(formatTemperature(device.getSupplyTemperature()));
            internalTemperatureView.setText(formatTemperature(device.getExhaustTemperature()));
            extractFlowRateView.setText(formatFlowRate(device.getExtractFlow()));
            supplyFlowRateView.setText(formatFlowRate(device.getSupplyFlow()));
            extractTextView.setText(formatWithAirflowUnits(R.string.commissioner_setting_extract));
            supplyTextView.setText(formatWithAirflowUnits(R.string.commissioner_setting_supply));
        }
    }

    /**
     * Assumes getDevice is non-null, which holds for its only caller, updateUI. The string
     * resource is the format, and the device's airflow units are passed as its argument.
     */
    private String formatWithAirflowUnits(int stringResource) {
        return String.format(Locale.getDefault(), getResources().getString(stringResource), getDevice().getAirflowUnits());
    }

    private String formatHumidity(Double rh) {
        // Math.round gives a long, so the rounded value is cast down to an int before formatting.
        return (rh != null) ? getString(R.string.humidity_format, (int) Math.round(rh)) : getString(R.string.value_not_available);
    }

    private String formatFlowRate(Double flowRate) {
        // Unlike humidity, the flow rate is passed unrounded, so the flow_rate_format string
        // decides how many digits appear.
        return (flowRate != null) ? getString(R.string.flow_rate_format, flowRate) : getString(R.string.value_not_available);
    }
}
