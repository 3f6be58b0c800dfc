/*
 * Declares how a component stores devices. Writes take the component's own device type, and reads
 * return plain VolutionDevice. Deletion reports its result through Realm success and error
 * callbacks.
 */
package com.selvitia.module.business.interfaces;

import com.selvitia.module.business.models.VolutionDevice;

import io.realm.Realm;

import java.util.List;

/**
 * A component's store of added devices.
 */
public interface VolutionDatabaseStorage<T extends VolutionDevice> {

    void writeAddedDevice(T device);

    List<VolutionDevice> readAddedDevices();

    void deleteAddedDevice(String id, Realm.Transaction.OnSuccess realmStatusSuccess, Realm.Transaction.OnError realmStatusError);

    void updateDisplayName(String deviceId, String displayName);

    void destroy();
}
