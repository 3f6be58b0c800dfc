package com.component.kinetic.api;

import android.content.Context;

import com.component.kinetic.R;
import com.component.kinetic.model.BypassMode;

/**
 * Summer bypass state of a KINETIC device.
 */
public class SummerBypass {

    public final static String KEY_BYPASS = "byp";

    /******** from device ********/
    // numeric Source value to current Bypass Mode
    private double mBypass;

    // String Source value to current machine status
    private String mMachineStatus;

    // Data for bypass modes of summer ventilation
    private BypassMode mSetupBypassMode;


    // set values for go-to-mode off, normal, user modes and maximum.
    // Range from 0 to 5.
    public final static double GO_TO_MODE_OFF = 0.0;
    public final static double GO_TO_MODE_NORMAL = 1.0;
    public final static double USER_1 = 2.0;
    public final static double USER_2 = 3.0;
    public final static double USER_3 = 4.0;
    public final static double GO_TO_MODE_MAXIMUM = 5.0;

    /**
     * Keys naming the device values this class maps, and the status text that marks frost
     * protection.
     */
    public final static String KEY_MACHINE_STATUS = "mstat";
    public final static String KEY_BYPASS_MODE = "m_byp";
    public final static String MACHINE_STATUS_FROST_PROTECTION = "Frost Protection";
    public final static String KEY_BYPASS_GO_TO_MODE = "af_enp";
    public final static String KEY_BYPASS_INDOORE_TEMPERATURE = "by_ti";
    public final static String KEY_BYPASS_OUDOORE_TEMPERATURE = "by_to";

    /********* to device *********/
    // numeric Source value to set Go-to-mode : 0 to 5
    private double mGoToMode;

    // String Source value to set Bypass Mode in device format
    private String mBypassMode;

    // indoore temperature for bypass of summer ventilation
    private double mIndoorTemperature;

    // oudoore temperature for bypass of summer ventilation
    private double mOutdoorTemperature;

    // get methods for bypass mode of summer ventilation
    public double getBypass() {
        return mBypass;
    }

    public void setBypass(double bypass) {
        this.mBypass = bypass;
    }

    public String getMachineStatus() {
        return mMachineStatus;
    }

    public void setMachineStatus(String machineStatus) {
        this.mMachineStatus = machineStatus;
    }

    /**
     * Stored by setupBypassMode, separate from the device-format string kept by setBypassMode.
     */
    public BypassMode getSetupBypassMode() {

        return mSetupBypassMode;
    }

    // get methods for go-to-mode of summer ventilation
    public double getGoToMode() {
        return mGoToMode;
    }

    public void setGoToMode(double goToMode) {
        this.mGoToMode = goToMode;
    }

    /**
     * Returns the string given to setBypassMode; convertToUserFormat turns such device labels into
     * display text.
     */
    public String getBypassModeInDeviceFormat() {
        return mBypassMode;
    }

    public void setBypassMode(String bypassMode) {
        this.mBypassMode = bypassMode;
    }

    public void setupBypassMode(BypassMode bypassMode) {
        this.mSetupBypassMode = bypassMode;
    }

    // get methods/ set methods for indoore and oudoore temperature for bypass of summer ventilation
    public double getIndoorTemperature() {
        return mIndoorTemperature;
    }

    public void setIndoorTemperature(double indoorTemperature) {
        this.mIndoorTemperature = indoorTemperature;
    }

    public double getOutdoorTemperature() {
        return mOutdoorTemperature;
    }

    public void setOutdoorTemperature(double outdoorTemperature) {
        this.mOutdoorTemperature = outdoorTemperature;
    }

    /**
     * Converts the numeric go-to-mode value to translated string.
     *
     * @param param numeric go-to-mode value to be translated
     * @return translated string of the go-to-mode, or null for an unknown value
     */
    public String ConvertGoToMode(double param, Context context) {
        // Matching uses exact double equality, so only the whole values 0 to 5 translate; anything
        // else, such as 2.5, returns null. USER_1, USER_2 and USER_3 map to the purge, party and
        // night-time strings.
        String result = null;

        if (param == GO_TO_MODE_OFF) {
            result = context.getString(R.string.summer_bypass_go_to_mode_off);
        } else if (param == GO_TO_MODE_NORMAL) {
            result = context.getString(R.string.summer_bypass_go_to_mode_normal);
        } else if (param == USER_1) {
            result = context.getString(R.string.summer_bypass_go_to_mode_purge);
        } else if (param == USER_2) {
            result = context.getString(R.string.summer_bypass_go_to_mode_party);
        } else if (param == GO_TO_MODE_MAXIMUM) {
            result = context.getString(R.string.summer_bypass_go_to_mode_maximum);
        } else if (param == USER_3) {
            result = context.getString(R.string.summer_bypass_go_to_mode_night_time);
        }

        return result;
    }

    /**
     * Converts the received device format string of enum label to translated string.
     *
     * @param deviceFormat device format string of enum label to be translated
     * @return translated string of device format string of enum label
     */
    public String convertToUserFormat(String deviceFormat, Context context) {
        // Device labels are compared with string resources, so they must match exactly. An
        // unmatched label comes back unchanged, and null stays null.
        String result = deviceFormat;
        if (context.getString(R.string.msdk_Bypass_Off).equals(deviceFormat)) {
            result = context.getString(R.string.summer_bypass_mode_off);
        } else if (context.getString(R.string.msdk_Bypass_Normal).equals(deviceFormat)) {
            result = context.getString(R.string.summer_bypass_mode_normal);
        } else if (context.getString(R.string.msdk_Bypass_EveningFresh).equals(deviceFormat)) {
            result = context.getString(R.string.summer_bypass_mode_evening_fresh);
        } else if (context.getString(R.string.msdk_Bypass_NightTimeFresh).equals(deviceFormat)) {
            result = context.getString(R.string.summer_bypass_mode_night_time_fresh);
        }

        return result;
    }
}
