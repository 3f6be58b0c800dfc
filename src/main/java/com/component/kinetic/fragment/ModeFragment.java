/*
 * Shows one fan mode, read from the arguments under EXTRA_MODE, on a BoostButton and keeps the
 * button in step with the device. On each updateUI the mode counts as active only if the device's
 * override mode is this mode and the override source is WiFi; otherwise remaining and requested
 * seconds count as 0. When the override mode or remaining seconds changed since the last call, or
 * the button has waited past its timeout, the button either shows an mm:ss countdown with a
 * progress ratio or returns to its activate layout after a short delay. mLastCurrentFanMode and
 * mLastRemainingSecs hold the previous call's values.
 */
package com.component.kinetic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.view.boostButton.BoostButton;
import com.component.kinetic.view.boostButton.ButtonModes;
import com.selvitia.utils.utils.LogUtils;

import java.util.Locale;

public class ModeFragment extends BaseMagnaFragment {

    public static final String EXTRA_MODE = "mode";
    private static final long RESET_BOOST_BUTTON_DELAY_MILLIS = 500;
    private static final int SECONDS_IN_MINUTE = 60;
    private static final String REMAINING_TIME_FORMAT = "%02d:%02d";
    private static final String TAG = LogUtils.makeLogTag(ModeFragment.class);

    @BindView(R.id.boostButton)
    protected BoostButton boostButton;

    private FanMode mFanMode;
    private FanMode mLastCurrentFanMode;
    private long mLastRemainingSecs;
    private boolean mIsTimerCountDown = false;

    public ModeFragment() {
        super(R.layout.fragment_mode);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // initView runs from the base onViewCreated, so the arguments must hold EXTRA_MODE before
        // the view is created.
        mFanMode = (FanMode) getArguments().getSerializable(EXTRA_MODE);
        ButterKnife.bind(this, view);
        boostButton.hideTimeIndicatorWithoutAnimation();
        boostButton.setFanMode(mFanMode);
    }

    @Override
    void onPageSelected(int position) {
        super.onPageSelected(position);
        // Leaving the page while the button is choosing a time puts it back in its activate
        // layout.
        if (boostButton.getButtonMode() == ButtonModes.TIME_SELECTION) {
            boostButton.switchToActivateModeLayout(getDevice().getFanModeName(getContext(), mFanMode));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //Clearing values recevied during previous start
        mLastCurrentFanMode = null;
    }

    @Override
    public void updateUI() {
        super.updateUI();

        final WifiDevice device = getDevice();
        if (device != null) {
            FanMode currentFanMode = device.getOverrideFanMode();
            boolean isAirflowActive = device.isOverrideSourceWiFi();
            long remainingSecs = device.getRemainingBoostSeconds();
            long requestedSecs = device.getRequestedBoostSeconds();


            // For example, when the override mode matches but the source is not WiFi, the mode is
            // inactive and both second counts become 0.
            isAirflowActive = currentFanMode == mFanMode && isAirflowActive;
            if (!isAirflowActive) {
                remainingSecs = 0;
                requestedSecs = 0;
            }

            // The button is only driven again on a change; when nothing changed, a button left
            // waiting past its timeout is still reset with zero seconds.
            if (mLastCurrentFanMode != currentFanMode || remainingSecs != mLastRemainingSecs) {
                startSyncAirflow(remainingSecs, requestedSecs, isAirflowActive);
            } else {
                if (boostButton.isWaiting() && boostButton.isWaitModeTimeout()) {
                    startSyncAirflow(0, 0, isAirflowActive);
                }
            }
            // Stored after the sync so the next call compares against this call's values.
            mLastRemainingSecs = remainingSecs;
            mLastCurrentFanMode = currentFanMode;
        }
    }

    private void startSyncAirflow(long remainingSecs, long requestedSecs, boolean isAirflowActive) {
        if(isAirflowActive) {
            resumeBoostingIfNeeded(remainingSecs, requestedSecs);
        } else {
            resetBoostButtonAfterDelay(remainingSecs);
        }
    }

    /**
     * Put BoostButton into boosting mode if boosting time remains
     *
     * @param remainingSecs remaining seconds of boosting mode
     */
    private void resumeBoostingIfNeeded(long remainingSecs, long originalBoostSeconds) {
        if (remainingSecs > 0) {
            mIsTimerCountDown = true;
            activateBoostButton(remainingSecs, originalBoostSeconds);
        } else {
            resetBoostButtonAfterDelay(remainingSecs);
        }
    }

    private void activateBoostButton(long remainingSecs, long originalBoostSeconds) {
        if (boostButton.isProgressTimeOuted()) {
            boostButton.switchingModeStartTimestamp = 0;
        }
        boostButton.switchToCancelLayout();
        // The ratio needs a positive requested time; for example, 90 seconds remaining of 300
        // requested gives 0.3.
        if (originalBoostSeconds > 0 && remainingSecs >= 0) {
            double remainingTimeRatio = (double) remainingSecs / originalBoostSeconds;
            boostButton.setRemainingTimeRatio(remainingTimeRatio);
        }

        // For example, 125 seconds gives 2 minutes and 5 seconds, shown as 02:05.
        long minutes = remainingSecs / SECONDS_IN_MINUTE;
        long secs = remainingSecs % SECONDS_IN_MINUTE;
        // A cancelled boost keeps its current text instead of the countdown.
        if (!boostButton.isBoostCancelled()) {
            boostButton.setRemaining(String.format(Locale.getDefault(), REMAINING_TIME_FORMAT, minutes, secs));
        }
    }

    private void resetBoostButtonAfterDelay(long remainingSecs) {
        // Switch the button back to the activate layout after a short delay
        new Handler().postDelayed(() -> {
            // A countdown that has ended is reset once and its flag cleared; when remainingSecs is
            // also 0, both checks pass and the layout switch runs twice.
            if (mIsTimerCountDown && isVisible()) {
                mIsTimerCountDown = false;
                boostButton.switchToActivateModeLayout(getDevice().getFanModeName(getContext(), mFanMode));
            }
            if (remainingSecs == 0 && isVisible()) {
                boostButton.switchToActivateModeLayout(getDevice().getFanModeName(getContext(), mFanMode));
            }
        }, RESET_BOOST_BUTTON_DELAY_MILLIS);
    }
}
