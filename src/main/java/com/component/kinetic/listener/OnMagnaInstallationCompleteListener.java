package com.component.kinetic.listener;

/**
 * Implemented by the application; told when a unit has been added.
 */
public interface OnMagnaInstallationCompleteListener {

    void onMagnaInstallationComplete();
}
