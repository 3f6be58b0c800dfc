package com.component.kinetic.view.boostButton;

/**
 * The states a BoostButton shows: the plain button, the time selection, the running (active) mode
 * and its cancel option.
 */
public enum ButtonModes {
    BUTTON,
    TIME_SELECTION,
    ACTIVE,
    CANCEL
}
