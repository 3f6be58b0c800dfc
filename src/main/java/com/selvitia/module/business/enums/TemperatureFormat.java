package com.selvitia.module.business.enums;

/**
 * Stored as ordinals: UNKNOWN (not chosen yet, shown as Celsius) is 0, the value of a new device.
 */
public enum TemperatureFormat {
    UNKNOWN,
    CELSIUS,
    FAHRENHEIT
}
