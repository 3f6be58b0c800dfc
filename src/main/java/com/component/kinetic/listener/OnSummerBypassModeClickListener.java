/*
 * Reports the chosen summer bypass mode, passed as a double value.
 */
package com.component.kinetic.listener;

public interface OnSummerBypassModeClickListener {

    void onSummerBypassModeClicked(double mode);
}
