/*
 * Carries the connection details of a Wi-Fi device: id, address, port, secret key, display name
 * and temperature format. It is filled either from an SDK discovery result plus a separately
 * supplied secret key, or from a stored KineticDevice. It is passed around as a Parcel. Only the
 * display name and temperature format can change after construction.
 */
package com.component.kinetic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.component.kinetic.magnasdk.MagnaDeviceInfo;
import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.utils.utils.VolutionUtils;

public class WifiDeviceInfo implements Parcelable {

    private final String deviceId;
    private final String address;
    private final int port;
    private final String secretKey;

    private String displayName;
    private int temperatureFormat;

    /**
     * temperatureFormat is not set here and stays 0.
     */
    public WifiDeviceInfo(MagnaDeviceInfo magnaDeviceInfo, String secretKey) {
        this.deviceId = magnaDeviceInfo.deviceId;
        // Both constructors pass the address through VolutionUtils.normalizeKineticIpAddress, so
        // the stored form is produced the same way whichever source it came from.
        this.address = VolutionUtils.normalizeKineticIpAddress(magnaDeviceInfo.address);
        this.port = magnaDeviceInfo.port;
        this.displayName = magnaDeviceInfo.displayName;
        this.secretKey = secretKey;
    }

    public WifiDeviceInfo(KineticDevice kineticDevice) {
        this.deviceId = kineticDevice.getDeviceId();
        this.address = VolutionUtils.normalizeKineticIpAddress(kineticDevice.getAddress());
        this.port = kineticDevice.getPort();
        this.displayName = kineticDevice.getDisplayName();
        this.secretKey = kineticDevice.getSecretKey();
        this.temperatureFormat = kineticDevice.getTemperatureFormat();
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, address, key, name, then port and
     * format.
     */
    private WifiDeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.address = in.readString();
        this.secretKey = in.readString();
        this.displayName = in.readString();
        this.port = in.readInt();
        this.temperatureFormat = in.readInt();
    }

    public TemperatureFormat getTemperatureFormat() {
        // Uses the stored int as an ordinal, so 0 gives the first TemperatureFormat constant; a
        // value outside the enum's range throws ArrayIndexOutOfBoundsException.
        return TemperatureFormat.values()[temperatureFormat];
    }

    public void setTemperatureFormat(int temperatureFormat) {
        this.temperatureFormat = temperatureFormat;
    }

    @Deprecated
    public String getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return address;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getPort() {
        return port;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.address);
        dest.writeString(this.secretKey);
        dest.writeString(this.displayName);
        dest.writeInt(this.port);
        dest.writeInt(this.temperatureFormat);
    }

    public static final Creator<WifiDeviceInfo> CREATOR = new Creator<WifiDeviceInfo>() {

        @Override
        public WifiDeviceInfo createFromParcel(Parcel parcel) {
            return new WifiDeviceInfo(parcel);
        }

        @Override
        public WifiDeviceInfo[] newArray(int size) {
            return new WifiDeviceInfo[size];
        }
    };
}
