/*
 * Receives one string, such as a name typed in ChangeDeviceNameDialog.
 */
package com.selvitia.utils.listeners;

public interface GenericCallbackWithString {
    void callback(String value);
}
