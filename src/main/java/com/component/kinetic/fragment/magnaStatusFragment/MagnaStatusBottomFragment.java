/*
 * Shows the lower half of the device status screen: the silent-hours time slot and the
 * scheduled-mode list for the current device. When an OpenScheduledModeEditorEvent arrives on the
 * event bus, the scheduled mode is passed to the host activity for editing. The summer bypass
 * button swaps in that screen and puts it on the back stack.
 */
package com.component.kinetic.fragment.magnaStatusFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.OpenScheduledModeEditorEvent;
import com.component.kinetic.fragment.MagnaTimeSlotFragment;
import com.component.kinetic.fragment.summerBypass.MagnaSummerBypassFragment;
import com.component.kinetic.view.ScheduledModeList;

import org.greenrobot.eventbus.Subscribe;

public class MagnaStatusBottomFragment extends MagnaTimeSlotFragment {

    public MagnaStatusBottomFragment() {
        super(R.layout.fragment_magna_status_bottom);
    }

    @BindView(R.id.scheduledModes)
    protected ScheduledModeList scheduledModesView;

    public static String getFragmentTag() {
        return MagnaStatusBottomFragment.class.getName();
    }

    /**
     * Returns the fragment already registered under the class-name tag, or else a new, unattached
     * one that the caller must add.
     */
    public static Fragment getOrCreate(FragmentManager fragmentManager){
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag());
        if(fragment == null){
            fragment = new MagnaStatusBottomFragment();
        }
        return fragment;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        WifiDevice wifiDevice = getDevice();
        // Without a device, the time slot and the list stay unset.
        if(wifiDevice!=null){
            setTimeSlot(wifiDevice.getSilentHours());
            scheduledModesView.setDevice(wifiDevice);
        }
    }

    @Subscribe
    public void openScheduledModeEditor(OpenScheduledModeEditorEvent event){
        // Assumes the host is a MagnaControlActivity; the cast throws for any other activity.
        MagnaControlActivity activity = (MagnaControlActivity) getActivity();
        activity.editScheduledMode(event.getScheduledMode());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if(getDevice()!=null){
            // The list refreshes only when a device exists, after the superclass has updated its
            // own views.
            scheduledModesView.update();
        }

    }

    @OnClick(R.id.summerBypass)
    public void showSummerBypass(){
        // Reuses a bypass fragment still held under its class-name tag instead of creating a
        // second instance.
        Fragment summerBypassFragment = getActivity().getSupportFragmentManager().findFragmentByTag(MagnaSummerBypassFragment.class.getName());
        if(summerBypassFragment == null){
            summerBypassFragment = new MagnaSummerBypassFragment();
        }

        // Adding the transaction to the back stack lets Back return to the status screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, summerBypassFragment, MagnaSummerBypassFragment.class.getName())
                .addToBackStack(MagnaSummerBypassFragment.class.getName())
                .commit();
    }
}
