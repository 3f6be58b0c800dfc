/*
 * Shows the top half of the status screen: a pager with one page per switchable fan mode, dot
 * indicators, and a label naming the device's current mode. Selecting a page posts
 * BoostOnPageSelected with its position. Resuming moves the pager to the device's current mode. A
 * SwitchedToFanModeEvent switches the device and refreshes the label.
 */
package com.component.kinetic.fragment.magnaStatusFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.kinetic.R;
import com.component.kinetic.adapter.ModesAdapter;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.BoostOnPageSelected;
import com.component.kinetic.event.SwitchedToFanModeEvent;
import com.component.kinetic.fragment.BaseMagnaFragment;
import com.component.kinetic.model.FanMode;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MagnaStatusTopFragment extends BaseMagnaFragment {

    public MagnaStatusTopFragment() {
        super(R.layout.fragment_status_top);
    }

    @BindView(R.id.currentModeName)
    protected TextView currentModeNameView;

    @BindView(R.id.pager)
    protected ViewPager pager;

    @BindView(R.id.indicator)
    protected CircleIndicator indicator;

    public static String getFragmentTag() {
        return MagnaStatusTopFragment.class.getName();
    }

    public static Fragment getOrCreate(FragmentManager fragmentManager){
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag());
        if(fragment == null){
            fragment = new MagnaStatusTopFragment();
        }
        return fragment;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // Pages are child fragments, so they go through this fragment's child manager.
        ModesAdapter adapter = new ModesAdapter(getChildFragmentManager());

        // An offscreen limit equal to the mode count keeps every mode page alive instead of
        // destroying pages that are off screen.
        pager.setOffscreenPageLimit(FanMode.SWITCHABLE_MODES.length);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection is reported; scroll progress and scroll state changes are
                // ignored.
                EventBus.getDefault().post(new BoostOnPageSelected(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called after setAdapter because the indicator takes its dot count from the pager's
        // adapter.
        indicator.setViewPager(pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiDevice wifiDevice = getDevice();
        if (wifiDevice != null) {
            FanMode currentFanMode = wifiDevice.getCurrentFanMode();
            // setCurrentItem without smooth scroll jumps straight to the page. A changed position
            // also fires onPageSelected, which posts BoostOnPageSelected.
            int pagerPosition = FanMode.getSwitchableModeIndex(currentFanMode);
            pager.setCurrentItem(pagerPosition, false);
        }
    }

    @Override
    public void updateUI() {
        WifiDevice wifiDevice = getDevice();
        if (wifiDevice != null) {
            FanMode fanMode = wifiDevice.getCurrentFanMode();
            String modeName = wifiDevice.getFanModeName(getContext(), fanMode);

            // Three names are swapped for localized strings. For example, "Low" becomes
            // R.string.mode_low before it is put into current_mode_format. Any other name is shown
            // unchanged.
            if (modeName.equals("Boost")) {
                modeName = getString(R.string.mode_boost);
            }
            else if (modeName.equals("Low")) {
                modeName = getString(R.string.mode_low);
            }
            else if (modeName.equals("Purge")) {
                modeName = getString(R.string.mode_purge);
            }
            currentModeNameView.setText(getString(R.string.current_mode_format, modeName));
        } else {
            // With no device, the label keeps its previous text.
            Log.e("MagnaStatusTopFragment", "updateUI: device == null");
        }
    }

    @Subscribe
    public void onSwitchedToMode(SwitchedToFanModeEvent event) {
        // Without a device nothing is switched, and updateUI logs the missing device. The label is
        // refreshed right after the switch call.
        if (getDevice() != null) {
            getDevice().switchToMode(event.getFanMode(), event.getSelectedTimeInMinutes());
        }
        updateUI();
    }
}
