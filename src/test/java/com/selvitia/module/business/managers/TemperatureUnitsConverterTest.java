/*
 * Checks TemperatureUnitsConverter: 20 °C is shown as 68 °F (20 × 9 / 5 + 32) and 68 °F goes back
 * to 20 °C. UNKNOWN for display and CELSIUS for the device leave 20 unchanged.
 */
package com.selvitia.module.business.managers;

import static org.junit.Assert.assertEquals;

import com.selvitia.module.business.enums.TemperatureFormat;

import org.junit.Test;

public class TemperatureUnitsConverterTest {

    @Test
    public void fahrenheitIsConvertedBothWaysAndOtherFormatsStayCelsius() {
        assertEquals(68.0, TemperatureUnitsConverter.toUserFormat(20.0, TemperatureFormat.FAHRENHEIT), 1e-9);
        assertEquals(20.0, TemperatureUnitsConverter.toDeviceFormat(68.0, TemperatureFormat.FAHRENHEIT), 1e-9);
        assertEquals(20.0, TemperatureUnitsConverter.toUserFormat(20.0, TemperatureFormat.UNKNOWN), 1e-9);
        assertEquals(20.0, TemperatureUnitsConverter.toDeviceFormat(20.0, TemperatureFormat.CELSIUS), 1e-9);
    }
}
