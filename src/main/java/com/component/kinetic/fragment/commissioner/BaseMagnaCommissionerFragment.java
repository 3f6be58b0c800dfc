/*
 * Base for fragments that hold the device in commissioner mode. startCommissionerMode sets a flag
 * and starts a Repeater that keeps requesting commissioner mode from the current device.
 * stopCommissionerMode clears the flag, stops the Repeater and tells the device to leave the mode.
 * Every device call is skipped when getDevice returns null.
 */
package com.component.kinetic.fragment.commissioner;

import android.support.annotation.LayoutRes;

import com.component.kinetic.fragment.BaseMagnaFragment;
import com.component.kinetic.model.FanMode;
import com.selvitia.utils.utils.Repeater;

public abstract class BaseMagnaCommissionerFragment extends BaseMagnaFragment {

    private static final long PERIOD_TO_ASK_COMMISSIONER_MODE = 3000;

    private boolean inCommissionerMode;

    /**
     * PERIOD_TO_ASK_COMMISSIONER_MODE is passed as the period, and the device is looked up again
     * on each run.
     */
    private final Repeater commissionerModeRequestRepeater =
            new Repeater(() -> {
            if (getDevice() != null) {
                getDevice().requestCommissionerMode();
            }
        }, PERIOD_TO_ASK_COMMISSIONER_MODE);

    public BaseMagnaCommissionerFragment(@LayoutRes int layoutResource) {
        super(layoutResource);
    }

    protected void startCommissionerMode() {
        inCommissionerMode = true;
        commissionerModeRequestRepeater.start();
    }

    protected void runSelectedAirflow() {
        if (getDevice() != null) {
            // Starts the first entry of FanMode.CONFIGURABLE_MODES.
            getDevice().startFanModeAsCommissioner(FanMode.CONFIGURABLE_MODES[0]);
        }
    }

    protected void stopCommissionerMode() {
        inCommissionerMode = false;
        commissionerModeRequestRepeater.stop();
        if (getDevice() != null) {
            getDevice().stopCommissionerMode();
        }
    }

    protected boolean isInCommissionerMode() {
        return inCommissionerMode;
    }
}
