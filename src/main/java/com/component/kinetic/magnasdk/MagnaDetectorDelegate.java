/*
 * Told when the discovered device list changes or discovery reports an error.
 */
package com.component.kinetic.magnasdk;

public interface MagnaDetectorDelegate {
    void magnaDevicesDidChange();
    void magnaDetectorError(String error);
}
