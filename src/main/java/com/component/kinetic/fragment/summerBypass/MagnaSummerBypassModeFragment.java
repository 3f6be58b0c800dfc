/*
 * Lists four summer bypass modes as buttons, and a tap stores that mode on the device's summer
 * bypass and then leaves the screen. Each click handler passes a fixed BypassMode to setMode.
 */
package com.component.kinetic.fragment.summerBypass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.fragment.BaseMagnaFragment;
import com.component.kinetic.model.BypassMode;

public class MagnaSummerBypassModeFragment extends BaseMagnaFragment {

    public MagnaSummerBypassModeFragment() {
        super(R.layout.fragment_magna_summer_bypass_mode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks the @OnClick methods below to the layout's four mode views.
        ButterKnife.bind(this, view);

        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @OnClick(R.id.modeOff)
    public void clickOnModeOff() {
        setMode(BypassMode.OFF);
    }

    @OnClick(R.id.modeNormal)
    public void clickOnModeNormal() {
        setMode(BypassMode.NORMAL);
    }

    @OnClick(R.id.modeEveningFresh)
    public void clickOnModeEveningFresh() {
        setMode(BypassMode.NIGHT_EVENING);
    }

    @OnClick(R.id.modeNightTimeFresh)
    public void clickOnModeNightTimeFresh() {
        setMode(BypassMode.NIGHT_TIME_FRESH);
    }

    /**
     * Changes the bypass object in place, stores it back on the device, and hands it to
     * setupSummerBypass. Only then does it go back, so the screen closes after the new mode has
     * been passed on.
     */
    private void setMode(BypassMode mode) {
        getDevice().getSummerBypass().setupBypassMode(mode);
        getDevice().setSummerBypass(getDevice().getSummerBypass());

        getDevice().setupSummerBypass(getDevice().getSummerBypass());

        getActivity().onBackPressed();
    }
}
