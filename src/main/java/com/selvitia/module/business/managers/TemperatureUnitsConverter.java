package com.selvitia.module.business.managers;

import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.utils.R;

/**
 * Devices work in Celsius; the user sees the chosen format. UNKNOWN is shown as Celsius.
 */
public class TemperatureUnitsConverter {

    public static double toUserFormat(double celsius, TemperatureFormat format) {
        if (format == TemperatureFormat.FAHRENHEIT) {
            return celsius * 9.0 / 5.0 + 32.0;
        }
        return celsius;
    }

    public static double toDeviceFormat(double value, TemperatureFormat format) {
        if (format == TemperatureFormat.FAHRENHEIT) {
            return (value - 32.0) * 5.0 / 9.0;
        }
        return value;
    }

    /**
     * A format string for one value: an int for Fahrenheit, a double otherwise.
     */
    @StringRes
    public static int getShortTemperatureType(TemperatureFormat format) {
        return format == TemperatureFormat.FAHRENHEIT ? R.string.temperature_short_fahrenheit : R.string.temperature_short_celsius;
    }

    public static String getFullTemperatureType(TemperatureFormat format, Resources resources) {
        return resources.getString(format == TemperatureFormat.FAHRENHEIT ? R.string.temperature_full_fahrenheit : R.string.temperature_full_celsius);
    }
}
