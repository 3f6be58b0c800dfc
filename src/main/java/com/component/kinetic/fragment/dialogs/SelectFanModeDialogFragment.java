/*
 * Shows a single-choice dialog of fan modes and posts the confirmed choice on the default EventBus
 * as a FanModeSelectedEvent. onAttach builds the list in this order: OFF, NORMAL, the three user
 * modes sorted by the device's supply fan percentage, then MAXIMUM. onCreateDialog reads the
 * preselected mode from the arguments, finds its position in that list and labels each entry with
 * the device's name for the mode. The host activity must be a MagnaControlActivity, and the
 * fragment must be made through create so the arguments exist.
 */
package com.component.kinetic.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.FanModeSelectedEvent;
import com.component.kinetic.model.FanMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectFanModeDialogFragment extends DialogFragment {
    private static final String EXTRA_SELECTED = "selected";
    private int selectedPosition;

    private List<FanMode> fanModes = null;

    public static SelectFanModeDialogFragment create(FanMode selectedFanMode) {
        SelectFanModeDialogFragment fragment = new SelectFanModeDialogFragment();
        Bundle extras = new Bundle();
        // The ordinal is stored, and onCreateDialog turns it back with FanMode.values(), so the
        // stored mode depends on FanMode's declaration order.
        extras.putInt(EXTRA_SELECTED, selectedFanMode.ordinal());
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The list is rebuilt on each attach, so onCreateDialog, which runs after attach, always
        // finds it filled.
        fanModes = new ArrayList<>();
        fanModes.add(FanMode.OFF);
        fanModes.add(FanMode.NORMAL);
        List<FanMode> userFanMods = Arrays.asList(FanMode.USER1, FanMode.USER2, FanMode.USER3);
        WifiDevice device = ((MagnaControlActivity) getActivity()).getWifiDevice();

        // User modes are ordered by their supply fan percentage
        Collections.sort(userFanMods, (fanMode1, fanMode2) -> {
            int modeSupply1 = device.getFanModeSettings(fanMode1).getSupplyPercent();
            int modeSupply2 = device.getFanModeSettings(fanMode2).getSupplyPercent();

            // A negative result puts fanMode1 first, so lower supply sorts first: USER2 at 30 and
            // USER1 at 60 gives 30 - 60 = -30, placing USER2 before USER1; equal percentages keep
            // their given order.
            return modeSupply1 - modeSupply2;
        });

        fanModes.addAll(userFanMods);

        fanModes.add(FanMode.MAXIMUM);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FanMode selectedFanMode = FanMode.values()[getArguments().getInt(EXTRA_SELECTED)];
        // indexOf gives -1 for a mode that is not among the six listed, and the clamp to 0 then
        // preselects OFF.
        selectedPosition = Math.max(0, fanModes.indexOf(selectedFanMode));
        WifiDevice device = ((MagnaControlActivity) getActivity()).getWifiDevice();
        String[] modeNames = new String[fanModes.size()];

        for (int i = 0; i < fanModes.size(); i++) {
            String mode = device.getFanModeName(getContext(), fanModes.get(i));

            // Only names equal to one of these exact English strings are swapped for localized
            // resources; any other name is shown as the device returned it.
            if (mode.equals("Off")) {
                mode = getResources().getString(R.string.mode_off);
            } else if (mode.equals("Normal")) {
                mode = getResources().getString(R.string.mode_normal);
            } else if (mode.equals("Low")) {
                mode = getResources().getString(R.string.mode_low);
            } else if (mode.equals("Boost")) {
                mode = getResources().getString(R.string.mode_boost);
            } else if (mode.equals("Purge")) {
                mode = getResources().getString(R.string.mode_purge);
            } else if (mode.equals("Maximum")) {
                mode = getResources().getString(R.string.mode_maximum);
            }

            modeNames[i] = mode;
        }

        // Each tap only updates selectedPosition; the event is posted on OK alone, and Cancel
        // dismisses without posting.
        return new AlertDialog.Builder(getContext(), R.style.DialogStyle)
                .setSingleChoiceItems(modeNames, selectedPosition, (dialogInterface, i) -> selectedPosition = i)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> notifyModeSelected())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void notifyModeSelected() {
        // selectedPosition indexes fanModes directly because the dialog items were built in the
        // same order.
        FanMode selectedMode = fanModes.get(selectedPosition);
        EventBus.getDefault().post(new FanModeSelectedEvent(selectedMode));
    }
}
