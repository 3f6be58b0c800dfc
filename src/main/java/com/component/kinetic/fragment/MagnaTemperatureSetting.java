/*
 * Screen that lets the user pick Celsius or Fahrenheit for the current device. Each of the four
 * click targets, a row and its label for each unit, calls selectTemperatureFormat. That method
 * sets the format on the in-memory device info, saves it to the local database row looked up by
 * device id, and then leaves the screen through back navigation. getOrCreate reuses a fragment
 * already registered under the class-name tag.
 */
package com.component.kinetic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.selvitia.module.business.enums.TemperatureFormat;

public class MagnaTemperatureSetting extends BaseMagnaFragment {

    public MagnaTemperatureSetting() {
        super(R.layout.fragment_magna_temperature);
    }

    public static String getFragmentTag() {
        return MagnaTemperatureSetting.class.getName();
    }

    /**
     * A new instance is not added to the manager here, so the caller must add it under
     * getFragmentTag() for later lookups to find it.
     */
    public static Fragment getOrCreate(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag());
        if (fragment == null) {
            fragment = new MagnaTemperatureSetting();
        }
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so initView and the first updateUI finish before the
        // click handlers are bound.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.celsiusLinearLayout)
    void onCelsiusLinearLayoutClick() {
        selectTemperatureFormat(TemperatureFormat.CELSIUS);
    }

    @OnClick(R.id.celsiusTextView)
    void onCelsiusTextViewClick() {
        selectTemperatureFormat(TemperatureFormat.CELSIUS);
    }

    @OnClick(R.id.fahrenheitLinearLayout)
    void onFahrenheitLinearLayoutClick() {
        selectTemperatureFormat(TemperatureFormat.FAHRENHEIT);
    }

    @OnClick(R.id.fahrenheitTextView)
    void onFahrenheitTextViewClick() {
        selectTemperatureFormat(TemperatureFormat.FAHRENHEIT);
    }

    private void selectTemperatureFormat(TemperatureFormat format) {
        String device_id = getDevice().getDeviceInfo().getDeviceId();
        // The database row id is looked up from the device id before anything is saved.
        String db_id = KineticDatabaseStorage.getInstance(getActivity()).getIdByDeviceId(device_id);
        // Device info stores the enum ordinal, so the order of the TemperatureFormat constants
        // matters.
        getDevice().getDeviceInfo().setTemperatureFormat(format.ordinal());
        KineticDatabaseStorage.getInstance(getActivity()).updateTemperatureFormat(db_id, format);
        // The screen closes right after saving, with no confirm step.
        getActivity().onBackPressed();
    }
}
