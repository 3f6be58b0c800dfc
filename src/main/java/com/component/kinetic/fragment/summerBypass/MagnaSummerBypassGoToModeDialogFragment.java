/*
 * Shows a single-choice dialog for picking the fan mode that summer bypass should go to, and
 * reports the pick through a listener when OK is pressed. onAttach reads six mode names from the
 * host activity's WifiDevice, swaps known English names for localized strings, and works out which
 * entry to preselect from the bypass's current go-to mode. onCreateDialog runs after onAttach in
 * the fragment lifecycle, so the list and preselection are ready when setupAlertView builds the
 * dialog. Taps only update mSelectedMode, and nothing is sent until OK.
 */
package com.component.kinetic.fragment.summerBypass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.listener.OnSummerBypassModeClickListener;
import com.component.kinetic.model.FanMode;

import java.util.ArrayList;
import java.util.List;

public class MagnaSummerBypassGoToModeDialogFragment extends DialogFragment {
    public static final String TAG = MagnaSummerBypassGoToModeDialogFragment.class.getSimpleName();

    /**
     * Passed to setSingleChoiceItems, -1 means no entry is checked when the dialog opens.
     */
    private static final int DEFAULT_CHECKED_ITEM = -1;

    /**
     * Display names in the order of FanMode.MAGNA_MODES indices 0 to 5, so a list position equals
     * that index. It stays empty if the activity has no WifiDevice.
     */
    private List<String> mFanModes = null;
    private OnSummerBypassModeClickListener mClickListener;
    /**
     * List position checked on open, taken from the ordinal of the current go-to mode's entry.
     */
    private int mSelectedPosition;
    /**
     * Starts at the preselected mode and changes when an item is tapped, so pressing OK without
     * tapping reports the mode the dialog shows.
     */
    private double mSelectedMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mFanModes = new ArrayList<>();
        mSelectedPosition = DEFAULT_CHECKED_ITEM;
        // The host must be a MagnaControlActivity, or this cast throws ClassCastException.
        WifiDevice wifiDevice = ((MagnaControlActivity) activity).getWifiDevice();
        if (wifiDevice != null) {
            // Names are read for indices 0 to 5 of MAGNA_MODES, matching the six positions
            // getModeAtPosition handles.
            for (int i = 0; i < 6; i++) {
                // Replace the device's default mode names with localized strings
                String fanModeTxt = wifiDevice.getFanModeName(activity, FanMode.MAGNA_MODES[i]);
                if (fanModeTxt.equals("Off")) {
                    fanModeTxt = getResources().getString(R.string.mode_off);
                } else if (fanModeTxt.equals("Normal")) {
                    fanModeTxt = getResources().getString(R.string.mode_normal);
                } else if (fanModeTxt.equals("Low")) {
                    fanModeTxt = getResources().getString(R.string.mode_low);
                } else if (fanModeTxt.equals("Boost")) {
                    fanModeTxt = getResources().getString(R.string.mode_boost);
                } else if (fanModeTxt.equals("Purge")) {
                    fanModeTxt = getResources().getString(R.string.mode_purge);
                } else if (fanModeTxt.equals("Maximum")) {
                    fanModeTxt = getResources().getString(R.string.mode_maximum);
                }
                // Names other than the six matched ones are added unchanged.
                mFanModes.add(fanModeTxt);
            }

            if (wifiDevice.getSummerBypass() != null) {
                // The go-to mode is a double truncated to an array index, so 3.0 selects
                // MAGNA_MODES[3], and the checked position is that entry's ordinal.
                mSelectedPosition = FanMode.MAGNA_MODES[(int) wifiDevice.getSummerBypass().getGoToMode()].ordinal();
                // Seeds the reported mode so OK without a tap sends the shown selection. Without a
                // summer bypass it keeps its default 0.0 while no item is checked.
                mSelectedMode = getModeAtPosition(mSelectedPosition);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return setupAlertView();
    }

    private AlertDialog setupAlertView() {
        // With no names the dialog shows an empty list rather than failing.
        String[] modeNames = new String[0];
        if (mFanModes != null) {
            modeNames = mFanModes.toArray(new String[mFanModes.size()]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setSingleChoiceItems(modeNames, mSelectedPosition, (dialogInterface, position) -> {
            mSelectedMode = getModeAtPosition(position);
        });

        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
            if (mClickListener != null) {
                // The listener is only notified if one was set before OK is pressed, otherwise the
                // choice is dropped.
                mClickListener.onSummerBypassModeClicked(mSelectedMode);
            }
        });

        // Cancel has no handler, so the dialog just closes and no mode is reported.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * Turns a list position into the mode value sent to the listener, for example position 4 gives
     * 4.0. Any position outside 0 to 5, including -1, gives 0.
     */
    private double getModeAtPosition(int position) {
        double selectedMode;
        switch (position) {
            case 0: {
                selectedMode = 0;
                break;
            }
            case 1: {
                selectedMode = 1;
                break;
            }
            case 2: {
                selectedMode = 2;
                break;
            }
            case 3: {
                selectedMode = 3;
                break;
            }
            case 4: {
                selectedMode = 4;
                break;
            }
            case 5: {
                selectedMode = 5;
                break;
            }
            default:
                selectedMode = 0;
        }

        return selectedMode;
    }

    public void setOnSummerBypassModeClickListener(OnSummerBypassModeClickListener listener) {
        mClickListener = listener;
    }

}
