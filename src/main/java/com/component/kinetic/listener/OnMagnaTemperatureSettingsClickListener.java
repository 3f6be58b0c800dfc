/*
 * Reports that the user asked for the temperature settings screen.
 */
package com.component.kinetic.listener;

public interface OnMagnaTemperatureSettingsClickListener {

    void onMagnaTemperatureSettingsClicked();
}
