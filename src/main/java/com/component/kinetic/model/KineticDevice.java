/*
 * Stores a Kinetic device as a Realm database row and exposes it through the VolutionDevice
 * interface. Every persisted property is read and written only through the realmGet$ and realmSet$
 * methods, which here touch the plain fields. A Realm-managed proxy overrides those methods to use
 * the database, so the public getters work on both managed and unmanaged instances. generateId
 * builds the key from type and deviceId, so both should be set before calling it. Availability
 * lives only in memory, and the name is not kept at all.
 */
package com.component.kinetic.model;

import com.selvitia.module.business.models.VolutionDevice;

import io.realm.KineticDeviceRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Locale;

/**
 * Kinetic device that will be persisted into DB
 */
public class KineticDevice extends RealmObject implements VolutionDevice, KineticDeviceRealmProxyInterface {
    /**
     * As primary key and required field, it must be non-null and unique before the object is
     * saved; generateId gives it the form type_deviceId.
     */
    @PrimaryKey
    @Required
    private String id;
    private int type;

    //device ID
    private String deviceId;

    /**
     * Stored as a raw int, which WifiDeviceInfo later uses as an index into
     * TemperatureFormat.values().
     */
    private int temperatureFormat;
    private String displayName;
    private int port;
    private String address;

    //Ignored field, its value is not persisted into DB
    @Ignore
    private boolean isDeviceAvailable;

    /**
     * Goes through realmGet$id rather than the field, so a managed proxy can supply the stored
     * value.
     */
    @Override
    public String getId() {
        return realmGet$id();
    }

    @Override
    public void setId(String id) {
        realmSet$id(id);
    }

    @Override
    public void generateId(VolutionDevice device) {
        // This sets the id on the device passed in, not on this object. Locale.US keeps %d in
        // ASCII digits, so the id text does not depend on the phone's locale.
        device.setId(String.format(Locale.US, "%d_%s", device.getType(), device.getDeviceId()));
    }

    @Override
    public String getDeviceId() {
        return realmGet$deviceId();
    }

    @Override
    public void setDeviceId(String value) {
        realmSet$deviceId(value);
    }

    @Override
    public int getType() {
        return realmGet$type();
    }

    @Override
    public void setType(int type) {
        realmSet$type(type);
    }

    @Override
    public String getName() {
        return "";//name is not stored
    }

    /**
     * Any name passed here is dropped, which matches getName always returning an empty string.
     */
    @Override
    public void setName(String name) {

    }

    @Override
    public String getDisplayName() {
        return realmGet$displayName();
    }

    @Override
    public void setDisplayName(String value) {
        realmSet$displayName(value);
    }

    @Override
    public int getPort() {
        return realmGet$port();
    }

    @Override
    public void setPort(int value) {
        realmSet$port(value);
    }

    @Override
    public String getAddress() {
        return realmGet$address();
    }

    @Override
    public void setAddress(String value) {
        realmSet$address(value);
    }

    @Override
    public boolean isDeviceAvailable() {
        return isDeviceAvailable;
    }

    @Override
    public void setDeviceAvailable(boolean deviceAvailable) {
        isDeviceAvailable = deviceAvailable;
    }

    @Override
    public int getTemperatureFormat() {
        return realmGet$temperatureFormat();
    }

    @Override
    public void setTemperatureFormat(int temperatureFormat) {
        realmSet$temperatureFormat(temperatureFormat);
    }

    private String secretKey;

    public String getSecretKey() {
        return realmGet$secretKey();
    }

    public void setSecretKey(String value) {
        realmSet$secretKey(value);
    }

    /**
     * On an unmanaged object these accessors are plain field access; the public getters and
     * setters above depend on them rather than on the fields directly.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$deviceId() {
        return deviceId;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$port() {
        return port;
    }

    @Override
    public String realmGet$secretKey() {
        return secretKey;
    }

    @Override
    public int realmGet$temperatureFormat() {
        return temperatureFormat;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$address(String value) {
        this.address = value;
    }

    @Override
    public void realmSet$deviceId(String value) {
        this.deviceId = value;
    }

    @Override
    public void realmSet$displayName(String value) {
        this.displayName = value;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public void realmSet$port(int value) {
        this.port = value;
    }

    @Override
    public void realmSet$secretKey(String value) {
        this.secretKey = value;
    }

    @Override
    public void realmSet$temperatureFormat(int value) {
        this.temperatureFormat = value;
    }

    @Override
    public void realmSet$type(int value) {
        this.type = value;
    }
}
