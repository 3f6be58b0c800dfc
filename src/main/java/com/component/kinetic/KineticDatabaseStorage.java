/*
 * Persists KineticDevice records in a Realm file named kinetic.realm behind a lazily created
 * singleton. The constructor opens one Realm instance that every synchronous read and write uses,
 * while deletion runs asynchronously on a background Realm. Records are looked up either by their
 * "id" field or by their "deviceId" field. destroy closes the Realm and clears the singleton, so
 * the next getInstance opens a new one.
 */
package com.component.kinetic;

import android.content.Context;

import com.component.kinetic.model.KineticDatabaseStorageModule;
import com.component.kinetic.model.KineticDevice;
import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.module.business.interfaces.VolutionDatabaseStorage;
import com.selvitia.module.business.models.VolutionDevice;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class KineticDatabaseStorage implements VolutionDatabaseStorage<KineticDevice> {

    /**
     * Realm field name of the record's own id; deleteAddedDevice and updateTemperatureFormat look
     * rows up by it.
     */
    private static final String EXTRA_DATABASE_DEVICE_ID = "id";
    /**
     * Realm field name of the device's reported id; getIdByDeviceId and both display-name updates
     * look rows up by it.
     */
    private static final String EXTRA_DEVICE_ID = "deviceId";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "kinetic.realm";

    private static KineticDatabaseStorage sInstance = null;

    private Realm mRealm;
    private RealmConfiguration mRealmConfig;

    private KineticDatabaseStorage(Context context) {
        Realm.init(context.getApplicationContext());
        // Registers the default module together with KineticDatabaseStorageModule so that
        // KineticDevice belongs to this file's schema.
        mRealmConfig = new RealmConfiguration.Builder()
                .name(DATABASE_NAME)
                .schemaVersion(DATABASE_VERSION)
                .modules(Realm.getDefaultModule(), new KineticDatabaseStorageModule())
                .build();
        // Realm instances are confined to the thread that opened them, so the synchronous methods
        // must run on the thread that first called getInstance.
        mRealm = Realm.getInstance(mRealmConfig);
    }

    public static KineticDatabaseStorage getInstance(Context context) {
        // Lazy and unsynchronized: the context is only used on the first call, or on the first
        // call after destroy, and is ignored after that.
        if (sInstance == null) {
            sInstance = new KineticDatabaseStorage(context);
        }
        return sInstance;
    }

    @Override
    public void writeAddedDevice(KineticDevice device) {
        mRealm.beginTransaction();
        // If a row with the same primary key exists, it is updated rather than added as a
        // duplicate.
        mRealm.copyToRealmOrUpdate(device);
        mRealm.commitTransaction();
    }

    @Override
    public List<VolutionDevice> readAddedDevices() {
        RealmResults<KineticDevice> results = mRealm.where(KineticDevice.class).findAll();
        ArrayList<VolutionDevice> addedVolutionDevices = new ArrayList<VolutionDevice>();
        // Copies the results into a list of the base type. The elements are still Realm-managed
        // objects tied to mRealm, so they stop being usable once destroy closes it.
        for (int i = 0; i < results.size(); i++) {
            addedVolutionDevices.add(results.get(i));
        }
        return addedVolutionDevices;
    }

    /**
     * Null when no row has this deviceId.
     */
    @Deprecated
    public String getIdByDeviceId(String deviceID) {
        KineticDevice device = mRealm.where(KineticDevice.class)
                .equalTo(EXTRA_DEVICE_ID, deviceID)
                .findFirst();
        return device != null ? device.getId() : null;
    }

    @Override
    public void deleteAddedDevice(String id, Realm.Transaction.OnSuccess realmStatusSuccess, Realm.Transaction.OnError realmStatusError) {
        // An unknown id is not an error: the transaction commits with nothing deleted, and the
        // success callback still runs.
        mRealm.executeTransactionAsync(bgRealm -> {
            KineticDevice addedDevice = bgRealm.where(KineticDevice.class).equalTo(EXTRA_DATABASE_DEVICE_ID, id).findFirst();
            if(addedDevice != null){
                addedDevice.deleteFromRealm();
            }
        }, realmStatusSuccess, realmStatusError);
    }

    public void updateDeviceAddressAndDisplayName(String deviceID, String address, String displayName) {
        // Looks up by deviceId, not by id; if no row matches, nothing is written.
        KineticDevice device = mRealm.where(KineticDevice.class).equalTo(EXTRA_DEVICE_ID, deviceID).findFirst();
        if (device != null) {
            mRealm.beginTransaction();
            device.setAddress(address);
            device.setDisplayName(displayName);
            mRealm.commitTransaction();
        }
    }

    public void updateTemperatureFormat(String id, TemperatureFormat temperatureFormat) {
        KineticDevice device = mRealm.where(KineticDevice.class).equalTo(EXTRA_DATABASE_DEVICE_ID, id).findFirst();
        if (device != null) {
            mRealm.beginTransaction();
            // Stores the enum's ordinal, so the stored number depends on the order of the
            // TemperatureFormat constants.
            device.setTemperatureFormat(temperatureFormat.ordinal());
            mRealm.commitTransaction();
        }
    }

    @Override
    public void updateDisplayName(String deviceId, String displayName) {
        KineticDevice device = mRealm.where(KineticDevice.class).equalTo(EXTRA_DEVICE_ID, deviceId).findFirst();
        if (device != null) {
            mRealm.beginTransaction();
            device.setDisplayName(displayName);
            mRealm.commitTransaction();
        }
    }

    @Override
    public void destroy() {
        // Closes the Realm before clearing the singleton, so that a later getInstance opens a
        // fresh Realm instead of reusing the closed one.
        mRealm.close();
        sInstance = null;
    }
}
