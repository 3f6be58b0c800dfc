package com.component.kinetic.view.boostButton;

/**
 * The durations a BoostButton offers; UNKNOWN when no time button was pressed.
 */
public enum ButtonTimes {
    MINUTES_15,
    MINUTES_30,
    MINUTES_45,
    MINUTES_60,
    UNKNOWN
}
