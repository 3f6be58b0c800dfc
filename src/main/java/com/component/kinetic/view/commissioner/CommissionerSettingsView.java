/*
 * Combines a row of fan-mode tabs, the airflow graph and two number pickers that edit the supply
 * and extract percentages of the selected mode on a device. Tapping a tab applies airflows to the
 * outgoing mode, moves the check mark, updates the graph, notifies the listener and loads the new
 * mode's values into the pickers. When picker scrolling settles, the new value is written to the
 * device for the current mode. setDevice should come before any tab switch, because switching
 * reads the mode's settings from the device. Detaching applies airflows to the shown mode and
 * clears it; reattaching restores the mode from the graph.
 */
package com.component.kinetic.view.commissioner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.function.Consumer;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.FanModeSettings;

import java.util.HashMap;
import java.util.Map;

public class CommissionerSettingsView extends LinearLayout {

    // Log tag

    private static final String TAG = CommissionerSettingsView.class.getSimpleName();

    // Consts

    static final FanMode[] FAN_MODES = FanMode.CONFIGURABLE_MODES;

    // Fields

    private WifiDevice mWifiDevice;

    /**
     * Null between a detach and the next attach; updateValue, notifyFanModeListener and
     * applyCommissionAirflowsToMode all skip their work while it is null.
     */
    private FanMode mCurrentFanMode;

    /**
     * Filled once in setupFanModeTabs with one tab per mode, so lookups by any mode in FAN_MODES
     * find a tab.
     */
    private final Map<FanMode, CommissionerSettingsTabView> mTabViews = new HashMap<>();

    private CommissionerSettingsGraphView mSettingsGraphView;

    private NumberPicker mSupplyNumberPicker;

    private NumberPicker mExtractNumberPicker;

    private FanModeChangedListener mFanModeChangedListener;

    // Methods

    public CommissionerSettingsView(Context context) {
        super(context);
        init(context);
    }

    public CommissionerSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommissionerSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Uses the same floor of MAX_VALUE as the graph, so both share a top value. The casts drop
     * fractions, so a minimum of 12.7 becomes 12. Without a device, only wrapping is turned off.
     */
    private void setupNumberPickerRange(NumberPicker numberPicker) {
        if (mWifiDevice != null) {
            int minScaled = (int) mWifiDevice.getMinScaled();
            int maxScaled = (int) mWifiDevice.getMaxScaled();

            if (maxScaled < CommissionerSettingsGraphView.MAX_VALUE) {
                maxScaled = CommissionerSettingsGraphView.MAX_VALUE;
            }

            numberPicker.setMaxValue(maxScaled);
            numberPicker.setMinValue(minScaled);
        }

        numberPicker.setWrapSelectorWheel(false);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_commissioner_settings, this, true);

        mSettingsGraphView = findViewById(R.id.settingsGraph);
        mSupplyNumberPicker = findViewById(R.id.supplyNumberPicker);
        mExtractNumberPicker = findViewById(R.id.extractNumberPicker);

        // The lambdas read mWifiDevice and mCurrentFanMode when they run, so later setDevice calls
        // and tab switches take effect without setting the pickers up again.
        setupNumberPicker(mSupplyNumberPicker, newValue -> mWifiDevice.setSupplyPercent(mCurrentFanMode, newValue));
        setupNumberPicker(mExtractNumberPicker, newValue -> mWifiDevice.setExtractPercent(mCurrentFanMode, newValue));

        setupFanModeTabs(context);
    }


    private void setupFanModeTabs(Context context) {
        LinearLayout modeTabsContainer = findViewById(R.id.settingsTabsLayout);

        // The first mode starts selected, and the graph is told so that its larger points match
        // the checked tab.
        mCurrentFanMode = FAN_MODES[0];
        mSettingsGraphView.setCurrentFanMode(mCurrentFanMode);

        for (FanMode mode : FAN_MODES) {
            CommissionerSettingsTabView modeTabView = new CommissionerSettingsTabView(context);
            modeTabView.setChecked(mode == mCurrentFanMode);
            // Each listener captures its own mode from the loop.
            modeTabView.setOnActivateListener(view -> switchToFanMode(mode));
            // Zero width with weight 1 splits the row equally among the tabs, whatever their text.
            modeTabsContainer.addView(modeTabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mTabViews.put(mode, modeTabView);
        }
    }


    /**
     * Reads the device without a null check, so it needs setDevice to have been called.
     */
    public void setPickersValues() {
        FanModeSettings settings = mWifiDevice.getFanModeSettings(mCurrentFanMode);
        mSupplyNumberPicker.setValue(settings.getSupplyPercent());
        mExtractNumberPicker.setValue(settings.getExtractPercent());
    }

    private void setupNumberPicker(NumberPicker picker, Consumer<Integer> consumer) {
        picker.setWrapSelectorWheel(false);
        // A value is sent to the device only when scrolling settles, so one fling gives one write,
        // not one per step. Arrow taps and typed values change it with no scrolling, so those
        // changes are sent as they come.
        int[] pickerScrollState = {NumberPicker.OnScrollListener.SCROLL_STATE_IDLE};
        picker.setOnScrollListener((v, scrollState) -> {
            pickerScrollState[0] = scrollState;
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                updateValue(consumer, v);
            }
        });
        picker.setOnValueChangedListener((v, oldValue, newValue) -> {
            if (pickerScrollState[0] == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                updateValue(consumer, v);
            }
        });
    }

    private void updateValue(Consumer<Integer> consumer, NumberPicker np) {
        if ((mWifiDevice != null) && (mCurrentFanMode != null)) {
            consumer.accept(np.getValue());
        }
    }

    /**
     * Ranges are set before values, so values are checked against the new device's range rather
     * than the old one. Tab names are refreshed last.
     */
    public void setDevice(WifiDevice device) {
        mWifiDevice = device;
        mSettingsGraphView.setDevice(device);

        setupNumberPickerRange(mExtractNumberPicker);
        setupNumberPickerRange(mSupplyNumberPicker);

        updatePickerValues();

        updateDataFromMagna();
    }

    /**
     * Puts each mode's device-provided name on its tab, which also updates the letter on the tab's
     * button.
     */
    public void updateDataFromMagna() {
        if (mWifiDevice != null) {
            for (FanMode mode : FAN_MODES) {
                CommissionerSettingsTabView modeTabView = mTabViews.get(mode);
                modeTabView.setName(mWifiDevice.getFanModeName(getContext(), mode));
            }
        }
    }


    private void updatePickerValues() {
        FanModeSettings settings = mWifiDevice.getFanModeSettings(mCurrentFanMode);
        setNumberPickerValue(mSupplyNumberPicker, settings.getSupplyPercent());
        setNumberPickerValue(mExtractNumberPicker, settings.getExtractPercent());
    }

    private void setNumberPickerValue(NumberPicker picker, int value) {
        picker.setValue(value);
    }

    /**
     * The new listener is called at once with the current mode, so it learns the starting
     * selection without waiting for a tap.
     */
    public void setFanModeChangedListener(FanModeChangedListener listener) {
        mFanModeChangedListener = listener;

        notifyFanModeListener();
    }

    /**
     * Tapping the selected tab does nothing. Airflows are applied while mCurrentFanMode still
     * holds the outgoing mode. The field is updated before the listener and the pickers run, so
     * both see the new mode.
     */
    private void switchToFanMode(FanMode fanMode) {
        if (fanMode != mCurrentFanMode) {
            applyCommissionAirflowsToMode();
            mTabViews.get(mCurrentFanMode).setChecked(false);
            mTabViews.get(fanMode).setChecked(true);
            mSettingsGraphView.setCurrentFanMode(fanMode);
            mCurrentFanMode = fanMode;
            notifyFanModeListener();
            setPickersValues();
        }
    }

    private void notifyFanModeListener() {
        if (mFanModeChangedListener != null && mCurrentFanMode != null) {
            mFanModeChangedListener.onFanModeChanged(mCurrentFanMode);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach, the view takes back the mode its tabs and graph still show.
        mCurrentFanMode = mSettingsGraphView.getCurrentFanMode();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Applies airflows to the last shown mode. Clearing the mode afterwards turns picker
        // writes and listener calls into no-ops until the view is attached again.
        applyCommissionAirflowsToMode();
        mCurrentFanMode = null;
    }

    /**
     * Applies the commission airflows to the current fan mode.
     */
    private void applyCommissionAirflowsToMode() {
        // With no device or a cleared mode, nothing is sent.
        if (mWifiDevice != null && mCurrentFanMode != null) {
            mWifiDevice.applyCommissionAirflowsToMode(mCurrentFanMode);
        }
    }

    /**
     * Interface callback to be notified when fan mode is changed.
     */
    public interface FanModeChangedListener {

        /**
         * Called when fan mode is changed.
         *
         * @param fanMode fan mode have been changed to
         */
        void onFanModeChanged(FanMode fanMode);

    }
}
