/*
 * Shows the summer bypass settings of the current device and lets the user change them.
 * onViewCreated reads the device's summer bypass object into four labels. From the bypass mode it
 * also sets two flags that decide whether the temperature and go-to mode entries respond to taps.
 * Tapping a temperature opens an inline NumberPicker whose labels come from the Celsius limits,
 * converted to the device's unit and stepped by the value chosen in onResume. Done writes the
 * picked value back in tenths and sends the settings with setupSummerBypass, while the go-to mode
 * comes back from a dialog through onSummerBypassModeClicked.
 */
package com.component.kinetic.fragment.summerBypass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.fragment.BaseMagnaFragment;
import com.component.kinetic.listener.OnSummerBypassModeClickListener;
import com.component.kinetic.model.FanMode;
import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.module.business.managers.TemperatureUnitsConverter;
import com.selvitia.utils.utils.VolutionUtils;

import java.util.Locale;

/**
 * Keeps picker state between the show, Done and Cancel steps: temperatureSide and the four limits
 * are set when a picker opens and read again when Done is pressed, so Done relies on the last show
 * call on this same instance.
 */
public class MagnaSummerBypassFragment extends BaseMagnaFragment implements OnSummerBypassModeClickListener {


    public final static String TAG = MagnaSummerBypassFragment.class.getSimpleName();


    /**
     * Limits are whole degrees Celsius; showTemperatureSelector converts them to the device's unit
     * each time a picker opens, so changing an allowed range means changing these values.
     */
    public static final int OUTDOOR_MAX_VALUE_CELSIUS = 20;
    public static final int INDOOR_MAX_VALUE_CELSIUS = 40;
    public static final int OUTDOOR_MIN_VALUE_CELSIUS = 5;
    public static final int INDOOR_MIN_VALUE_CELSIUS = 16;
    public static final int ADJUSTED_TEMPERATURE = 10;

    @BindView(R.id.currentBypassMode)
    protected TextView currentBypassMode;
    @BindView(R.id.currentIndoorTemp)
    protected TextView currentIndoorTemp;
    @BindView(R.id.currentOutdoorTemp)
    protected TextView currentOutdoorTemp;
    @BindView(R.id.currentGoToMode)
    protected TextView currentGoToMode;
    @BindView(R.id.numberPicker)
    protected NumberPicker numberPicker;
    @BindView(R.id.numberPickerDone)
    protected TextView numberPickerDone;
    @BindView(R.id.numberPickerCancel)
    protected TextView numberPickerCancel;

    /**
     * Picker limits in the user's unit, truncated to int by showTemperatureSelector; a picker
     * index maps back to a temperature as limit + index × step.
     */
    private int outdoorMinValue;
    private int outdorMaxValue;
    private int indoorMinValue;
    private int indoorMaxValue;
    /**
     * Set from the bypass mode in onViewCreated; while true, the matching show method returns
     * without opening anything.
     */
    private boolean dissableTemperature;
    private boolean dissableGoToMode;

    /**
     * Spacing between picker entries, 1.0 for Fahrenheit and 0.1 otherwise, chosen in onResume so
     * it is in place before any click can open a picker.
     */
    private double mTemperatureStepValue;
    private static final double TEMPERATURE_STEP_VALUE_CELSIUS = 0.1;
    private static final double TEMPERATURE_STEP_VALUE_FAHRENHEIT = 1.0f;

    /**
     * Tells clickOnNumberPickerDone which temperature to write; it is UNKNOWN after the picker is
     * hidden, and then neither temperature is changed.
     */
    private TemperatureSide temperatureSide;

    public enum TemperatureSide {
        UNKNOWN,
        INDOOR,
        OUTDOOR;
    }

    /**
     * The ids bound in onViewCreated must all exist in the layout given here, because the binding
     * requires every one of them.
     */
    public MagnaSummerBypassFragment() {
        super(R.layout.fragment_magna_summer_bypass);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so a unit change takes effect the next time a picker opens.
        if (getDevice().getDeviceInfo().getTemperatureFormat() == TemperatureFormat.FAHRENHEIT) {
            mTemperatureStepValue = TEMPERATURE_STEP_VALUE_FAHRENHEIT;
        } else {
            mTemperatureStepValue = TEMPERATURE_STEP_VALUE_CELSIUS;
        }

    }

    /**
     * Each row and its value label open the same screen; the paired handlers below follow this
     * pattern.
     */
    @OnClick(R.id.bypassMode)
    public void clickOnBypassMode() {
        showBypassModeFragment();
    }

    @OnClick(R.id.currentBypassMode)
    public void clickOnCurrentBypassMode() {
        showBypassModeFragment();
    }

    @OnClick(R.id.goToMode)
    public void clickOnGoToMode() {
        showGoToMode();
    }

    @OnClick(R.id.currentGoToMode)
    public void clickOnCurrentGoToMode() {
        showGoToMode();
    }


    @OnClick(R.id.indoorTemp)
    public void clickOnIndoorTemp() {
        showIndoorTempSettings();

    }

    @OnClick(R.id.currentIndoorTemp)
    public void clickOnCurrentIndoorTemp() {
        showIndoorTempSettings();

    }

    @OnClick(R.id.oudoorTemp)
    public void clickOnOutdoorTemp() {
        showOutdoorTempSettings();

    }

    @OnClick(R.id.currentOutdoorTemp)
    public void clickOnCurrentOutdoorTemp() {
        showOutdoorTempSettings();

    }

    private void showOutdoorTempSettings() {
        // Nothing opens while temperatures are disabled, which happens when the bypass mode is
        // Off.
        if (dissableTemperature == false) {
            // Must run first: it fills outdoorMinValue and outdorMaxValue, which the array below
            // is built from.
            showTemperatureSelector();
            temperatureSide = TemperatureSide.OUTDOOR;
            final String[] myValues = getArrayWithSteps(outdoorMinValue, outdorMaxValue, mTemperatureStepValue);
            // Resetting to 0 keeps the current position inside the range while the maximum and
            // labels are swapped.
            numberPicker.setValue(0);
            // The range ends at the new array's last index before the labels are handed over,
            // because the picker needs one label per position.
            numberPicker.setMaxValue(myValues.length - 1);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setDisplayedValues(myValues);
            if (getDevice().getSummerBypass() != null) {
                // Selects the entry whose text matches the stored value; a stored value that is
                // not on the grid falls back to index 0, the minimum.
                numberPicker.setValue(convertToPickerValue(myValues, getDevice().getSummerBypass().getOutdoorTemperature()));
            } else {
                numberPicker.setValue(0);
            }
            VolutionUtils.setNumberPickerTextColor(numberPicker, R.color.baby_blue);
        }
    }


    private void showIndoorTempSettings() {
        if (dissableTemperature == false) {
            showTemperatureSelector();
            temperatureSide = TemperatureSide.INDOOR;
            // Same sequence as the outdoor picker, built on the indoor limits.
            final String[] myValues = getArrayWithSteps(indoorMinValue, indoorMaxValue, mTemperatureStepValue);
            numberPicker.setValue(0);
            numberPicker.setDisplayedValues(myValues);
            numberPicker.setMaxValue(myValues.length - 1);
            numberPicker.setWrapSelectorWheel(false);
            if (getDevice().getSummerBypass() != null) {
                numberPicker.setValue(convertToPickerValue(myValues, getDevice().getSummerBypass().getIndoorTemperature()));
            } else {
                numberPicker.setValue(0);
            }
            VolutionUtils.setNumberPickerTextColor(numberPicker, R.color.baby_blue);
        }


    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        getDevice().updateState();
        // Without stored settings the labels keep their layout text and both flags stay false, so
        // every entry remains usable.
        if (getDevice().getSummerBypass() != null) {
            // Device-format names are mapped to localized labels; any name other than Off, Normal
            // or Evening Fresh is shown as night time.
            String mode = getDevice().getSummerBypass().getBypassModeInDeviceFormat();
            if (mode.equals("Off")) {
                mode = getResources().getString(R.string.mode_off);
            } else if (mode.equals("Normal")) {
                mode = getResources().getString(R.string.mode_normal);
            } else if (mode.equals("Evening Fresh")) {
                mode = getResources().getString(R.string.summer_bypass_mode_evening_fresh);
            } else {
                mode = getResources().getString(R.string.mode_night_time);
            }
            currentBypassMode.setText(getDevice().getSummerBypass().convertToUserFormat(mode, getContext()));
            // The mode string then decides what stays editable: a match with the Off string
            // disables temperatures and go-to mode, a match with Normal disables only go-to mode,
            // and anything else enables both.
            if (mode.equals(getString(R.string.msdk_Bypass_Off))) {
                dissableTemperature(true);
                dissableGoToMode(true);
            } else if (mode.equals(getString(R.string.msdk_Bypass_Normal))) {
                dissableGoToMode(true);
                dissableTemperature(false);
            } else {
                dissableTemperature(false);
                dissableGoToMode(false);
            }
            // Temperatures are stored in tenths, so a stored 215 is formatted from 21.5.
            currentIndoorTemp.setText(format(getDevice().getSummerBypass().getIndoorTemperature() / 10.0));
            currentOutdoorTemp.setText(format(getDevice().getSummerBypass().getOutdoorTemperature() / 10.0));
            // The stored go-to mode is truncated to an index into FanMode.MAGNA_MODES. The English
            // names that come back are swapped for localized strings, and an unmatched name is
            // shown unchanged.
            String goToModeTxt = getDevice().getFanModeName(getContext(), FanMode.MAGNA_MODES[(int) getDevice().getSummerBypass().getGoToMode()]);
            if (goToModeTxt.equals("Off")) {
                goToModeTxt = getResources().getString(R.string.mode_off);
            } else if (goToModeTxt.equals("Normal")) {
                goToModeTxt = getResources().getString(R.string.mode_normal);
            } else if (goToModeTxt.equals("Low")) {
                goToModeTxt = getResources().getString(R.string.mode_low);
            } else if (goToModeTxt.equals("Boost")) {
                goToModeTxt = getResources().getString(R.string.mode_boost);
            } else if (goToModeTxt.equals("Purge")) {
                goToModeTxt = getResources().getString(R.string.mode_purge);
            } else if (goToModeTxt.equals("Maximum")) {
                goToModeTxt = getResources().getString(R.string.mode_maximum);
            }

            currentGoToMode.setText(goToModeTxt);

        }
        // Keeps this instance across configuration changes, so the flags and limits survive a
        // rotation.
        setRetainInstance(true);
    }

    /**
     * Only true changes the look, greying both temperature labels; false clears the flag but
     * leaves the current text color.
     */
    private void dissableTemperature(boolean status) {
        dissableTemperature = status;
        if (status) {
            currentOutdoorTemp.setTextColor(getResources().getColor(R.color.grey));
            currentIndoorTemp.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * As with temperatures, only true greys the label; false just clears the flag.
     */
    private void dissableGoToMode(boolean status) {
        dissableGoToMode = status;
        if (status) {
            currentGoToMode.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    private void showBypassModeFragment() {
        // Reuses an instance already registered under the class name, and pushes it on the back
        // stack so Back returns to this screen.
        Fragment source = getActivity().getSupportFragmentManager().findFragmentByTag(MagnaSummerBypassModeFragment.class.getName());
        if (source == null) {
            source = new MagnaSummerBypassModeFragment();
        }
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.container, source, MagnaSummerBypassModeFragment.class.getName()).
                addToBackStack(MagnaSummerBypassModeFragment.class.getName()).commit();
    }


    private void showGoToMode() {
        if (dissableGoToMode == false) {
            // A new dialog is created each time with this fragment as its listener, so the user's
            // choice arrives in onSummerBypassModeClicked.
            MagnaSummerBypassGoToModeDialogFragment source = new MagnaSummerBypassGoToModeDialogFragment();
            source.setOnSummerBypassModeClickListener(this);
            source.show(getActivity().getSupportFragmentManager(), MagnaSummerBypassGoToModeDialogFragment.TAG);
        }


    }

    @OnClick(R.id.numberPickerCancel)
    public void clickOnNumberPickerCancel() {
        hideTemperatureSelector();


    }

    @OnClick(R.id.numberPickerDone)
    public void clickOnNumberPickerDone() {
        // Without stored settings there is nothing to change, so the picker only closes.
        if (getDevice().getSummerBypass() == null) {
            hideTemperatureSelector();
            return;
        }
        final TemperatureFormat temperatureFormat = this.getDevice().getDeviceInfo().getTemperatureFormat();
        String selectedValue;
        double value;
        if (temperatureSide == TemperatureSide.OUTDOOR) {
            // The index maps back through the same grid the labels were built on: with limit 5,
            // step 0.1 and index 25 the value is 7.5.
            value = outdoorMinValue + numberPicker.getValue() * mTemperatureStepValue;
            selectedValue = getSelectedValue(temperatureFormat, value);
            currentOutdoorTemp.setText(selectedValue);
            // The picked value is converted to the device's unit and multiplied by 10, matching
            // the tenths that onViewCreated divides back out.
            getDevice().getSummerBypass().setOutdoorTemperature(TemperatureUnitsConverter.toDeviceFormat(value, temperatureFormat) * 10.0);
        } else if (temperatureSide == TemperatureSide.INDOOR) {
            value = indoorMinValue + numberPicker.getValue() * mTemperatureStepValue;
            selectedValue = getSelectedValue(temperatureFormat, value);
            currentIndoorTemp.setText(selectedValue);
            getDevice().getSummerBypass().setIndoorTemperature(TemperatureUnitsConverter.toDeviceFormat(value,temperatureFormat) * 10.0);
        }

        // Sends the whole settings object, so a single Done applies the change to the device.
        getDevice().setupSummerBypass(getDevice().getSummerBypass());
        hideTemperatureSelector();
    }

    /**
     * Celsius and UNKNOWN go through format, giving one decimal; Fahrenheit is truncated to a
     * whole number, matching the picker labels.
     */
    private String getSelectedValue(TemperatureFormat temperatureFormat, double value) {
        String selectedValue;
        if (temperatureFormat == TemperatureFormat.CELSIUS || temperatureFormat == TemperatureFormat.UNKNOWN) {
            selectedValue = format(value);
        } else {
            selectedValue = String.valueOf((int) value);
        }
        return selectedValue;
    }

    private void showTemperatureSelector() {
        // Recomputes the limits from the current unit on every opening; the int cast truncates, so
        // a converted limit such as 68.9 becomes 68.
        final TemperatureFormat temperatureFormat = this.getDevice().getDeviceInfo().getTemperatureFormat();
        outdoorMinValue = (int) TemperatureUnitsConverter.toUserFormat(OUTDOOR_MIN_VALUE_CELSIUS, temperatureFormat);
        outdorMaxValue = (int) TemperatureUnitsConverter.toUserFormat(OUTDOOR_MAX_VALUE_CELSIUS, temperatureFormat);
        indoorMinValue = (int) TemperatureUnitsConverter.toUserFormat(INDOOR_MIN_VALUE_CELSIUS, temperatureFormat);
        indoorMaxValue = (int) TemperatureUnitsConverter.toUserFormat(INDOOR_MAX_VALUE_CELSIUS, temperatureFormat);
        numberPickerDone.setVisibility(View.VISIBLE);
        numberPicker.setVisibility(View.VISIBLE);
        numberPickerCancel.setVisibility(View.VISIBLE);
        numberPicker.setMinValue(0);
        // Blocks focus on the picker's inner text field, so values can be scrolled to but not
        // typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    }

    private void hideTemperatureSelector() {
        numberPickerDone.setVisibility(View.GONE);
        numberPicker.setVisibility(View.GONE);
        numberPickerCancel.setVisibility(View.GONE);
        // Clearing the side means a later Done cannot write to the wrong temperature.
        temperatureSide = TemperatureSide.UNKNOWN;
    }


    /**
     * Returns one label per step from iMinValue to iMaxValue inclusive. The count is (max − min) /
     * step + 1, truncated, so 16 to 40 with step 1.0 gives 25 labels, "16" to "40" in the
     * non-Celsius branch.
     */
    public String[] getArrayWithSteps(int iMinValue, int iMaxValue, double iStep) {
        final TemperatureFormat temperatureFormat = this.getDevice().getDeviceInfo().getTemperatureFormat();
        int iStepsArray = (int) ((iMaxValue - iMinValue) / iStep + 1.0);
        String[] arrayValues = new String[iStepsArray];
        for (int i = 0; i < arrayValues.length; i++) {
            // Celsius and UNKNOWN labels pass through format, so they carry one decimal in the
            // default locale's style, possibly with a comma.
            if (temperatureFormat == TemperatureFormat.CELSIUS || temperatureFormat == TemperatureFormat.UNKNOWN) {
                arrayValues[i] = format(iMinValue + i * iStep);
            } else {
                arrayValues[i] = String.valueOf((int) (iMinValue + i * iStep));
            }
        }
        return arrayValues;
    }

    /**
     * Fahrenheit is shown as a whole number; other units get one decimal in the default locale, so
     * the separator may be a comma.
     */
    private String format(final double input) {
        final TemperatureFormat temperatureFormat = this.getDevice().getDeviceInfo().getTemperatureFormat();

        if (temperatureFormat == TemperatureFormat.FAHRENHEIT) {
            return String.valueOf((int) TemperatureUnitsConverter.toUserFormat(input, temperatureFormat));
        } else {
            return String.format(Locale.getDefault(), "%.1f", TemperatureUnitsConverter.toUserFormat(input, temperatureFormat));
        }
    }

    private int convertToPickerValue(String[] myValues, double currentValue) {
        // The stored tenths value is formatted the same way as the labels, and commas become dots
        // on both sides, so the match does not depend on the locale's decimal separator.
        String current = format(currentValue / 10.0).replace(",", ".");
        for (int i = 0; i < myValues.length; i++) {
            if (myValues[i].replace(",", ".").equals(current)) {
                return i;
            }
        }
        // When no label matches, the first entry is selected.
        return 0;

    }

    /**
     * Called by the go-to mode dialog. Does nothing if no device or no stored settings are
     * available. Otherwise it stores the mode, sends the settings and updates the label using the
     * same name mapping as onViewCreated.
     */
    @Override
    public void onSummerBypassModeClicked(double mode) {
        WifiDevice wifiDevice = getDevice();
        if (wifiDevice == null || wifiDevice.getSummerBypass() == null) {
            return;
        }
        wifiDevice.getSummerBypass().setGoToMode(mode);
        wifiDevice.setSummerBypass(wifiDevice.getSummerBypass());
        wifiDevice.setupSummerBypass(wifiDevice.getSummerBypass());

        // The mode double is truncated to an index into FanMode.MAGNA_MODES before its name is
        // looked up.
        String goToModeTxt = wifiDevice.getFanModeName(getContext(), FanMode.MAGNA_MODES[(int) mode]);
        if (goToModeTxt.equals("Off")) {
            goToModeTxt = getResources().getString(R.string.mode_off);
        } else if (goToModeTxt.equals("Normal")) {
            goToModeTxt = getResources().getString(R.string.mode_normal);
        } else if (goToModeTxt.equals("Low")) {
            goToModeTxt = getResources().getString(R.string.mode_low);
        } else if (goToModeTxt.equals("Boost")) {
            goToModeTxt = getResources().getString(R.string.mode_boost);
        } else if (goToModeTxt.equals("Purge")) {
            goToModeTxt = getResources().getString(R.string.mode_purge);
        } else if (goToModeTxt.equals("Maximum")) {
            goToModeTxt = getResources().getString(R.string.mode_maximum);
        }


        // Only the label changes here; the go-to mode flag keeps the value onViewCreated gave it.
        currentGoToMode.setText(goToModeTxt);
    }
}
