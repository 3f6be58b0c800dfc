/*
 * Base for screens hosted by MagnaControlActivity: the device comes from that activity, and the
 * fragment listens on the default EventBus only between onResume and onPause. Two events become
 * hooks for subclasses: BoostOnPageSelected calls onPageSelected with the page position, and
 * MagnaUpdateUIEvent calls updateUI. The first draw happens in onViewCreated, which runs initView
 * and then updateUI, so subclasses bind their views in initView before updateUI reads them.
 * formatTemperature renders a value in the temperature unit stored on the device.
 */
package com.component.kinetic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.BoostOnPageSelected;
import com.component.kinetic.event.MagnaUpdateUIEvent;
import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.module.business.managers.TemperatureUnitsConverter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseMagnaFragment extends BaseFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    protected BaseMagnaFragment(@LayoutRes int layoutId) {
        super(layoutId);
    }

    public WifiDevice getDevice() {
        // Casts the host activity, so any other host throws ClassCastException.
        return ((MagnaControlActivity) getActivity()).getWifiDevice();
    }

    public void updateUI() {
    }

    void onPageSelected(int position) {
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so a paused fragment gets no events and is
        // never registered twice.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPageSelected(BoostOnPageSelected page) {
        onPageSelected(page.getPosition());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateUIEvent(MagnaUpdateUIEvent event) {
        updateUI();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first so that views are bound before updateUI touches them.
        initView(view, savedInstanceState);
        updateUI();
    }

    protected void initView(View view, @Nullable Bundle savedInstanceState) {
    }

    protected String formatTemperature(Double temp) {
        // The not-available text is what a null temp returns.
        String tempString = getString(R.string.value_not_available);
        TemperatureFormat format = getDevice().getDeviceInfo().getTemperatureFormat();
        if (temp != null) {
            // Fahrenheit is cast to int so the string gets a whole number; other formats pass the
            // converted Double as is.
            if (format == TemperatureFormat.FAHRENHEIT) {
                tempString = getString(
                        TemperatureUnitsConverter.getShortTemperatureType(format),
                        (int) TemperatureUnitsConverter.toUserFormat(temp, format));
            } else {
                tempString = getString(
                        TemperatureUnitsConverter.getShortTemperatureType(format),
                        TemperatureUnitsConverter.toUserFormat(temp, format));
            }
        }
        return tempString;
    }
}
