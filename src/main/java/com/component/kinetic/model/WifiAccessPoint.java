/*
 * Models a Wi-Fi network used in device setup: its name, security type, signal level and a
 * password entered for it. Instances come from an Android scan result, from explicit values, or
 * from a Parcel. Two access points are equal when name and security type match, and sorting puts
 * the strongest signal first.
 */
package com.component.kinetic.model;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.component.kinetic.R;

import java.util.Locale;

public class WifiAccessPoint implements Comparable<WifiAccessPoint>, Parcelable {

    /**
     * Each constant holds a string resource, which getMagnaValue resolves to text.
     */
    public enum SecurityType {
        WEP(R.string.security_type_wep),
        PSK(R.string.security_type_wpapsk),
        EAP(R.string.security_type_eap),
        NONE(R.string.security_type_open);

        @StringRes
        private final int magnaValue;

        SecurityType(@StringRes int magnaValue) {
            this.magnaValue = magnaValue;
        }

        /**
         * Checks the capabilities text for the upper-cased resource strings in the order WEP, PSK,
         * EAP, so text that matches more than one gets the first. Empty or null text, or no match,
         * gives NONE. PSK is detected with the security_type_psk string, not the
         * security_type_wpapsk string its constant holds.
         */
        public static SecurityType parse(Context context, String magnaValue) {
            if (!TextUtils.isEmpty(magnaValue)) {
                if (magnaValue.contains(context.getString(R.string.security_type_wep).toUpperCase(Locale.getDefault()))) {
                    return WEP;
                } else if (magnaValue.contains(context.getString(R.string.security_type_psk).toUpperCase(Locale.getDefault()))) {
                    return PSK;
                } else if (magnaValue.contains(context.getString(R.string.security_type_eap).toUpperCase(Locale.getDefault()))) {
                    return EAP;
                }
            }
            return NONE;
        }

        public String getMagnaValue(Context context) {
            return context.getString(magnaValue);
        }
    }

    private final String ssid;
    private final SecurityType securityType;
    private int signalLevel;
    /**
     * Access points built from a scan result start with an empty password until setPassword is
     * called.
     */
    private String password = "";

    public WifiAccessPoint(Context context, ScanResult scanResult) {
        this.ssid = scanResult.SSID;
        this.securityType = SecurityType.parse(context, scanResult.capabilities);
        this.signalLevel = scanResult.level;
    }

    private WifiAccessPoint(Parcel in) {
        this.ssid = in.readString();
        int tmpSecurityType = in.readInt();
        // -1 is the marker writeToParcel uses for a null type, and other values are ordinals, so
        // reordering SecurityType changes how stored parcels read back.
        securityType = tmpSecurityType == -1 ? null : SecurityType.values()[tmpSecurityType];
        this.signalLevel = in.readInt();
        this.password = in.readString();
    }

    /**
     * signalLevel stays 0 for access points made this way.
     */
    public WifiAccessPoint(String ssid, String password, SecurityType securityType) {
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
    }

    public String getSSID() {
        return ssid;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiAccessPoint that = (WifiAccessPoint) o;

        // Signal level and password are ignored, so the same network seen again with a different
        // signal is equal.
        return ssid.equals(that.ssid) && securityType == that.securityType;
    }

    @Override
    public int hashCode() {
        int result = ssid.hashCode();
        result = 31 * result + securityType.hashCode();
        return result;
    }

    @Override
    public int compareTo(@NonNull WifiAccessPoint wifiAccessPoint) {
        // Reverses natural order: for levels -40 and -70, the -40 point sorts first, since -70
        // minus -40 is -30.
        return wifiAccessPoint.signalLevel - signalLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the order the Parcel constructor reads in.
        dest.writeString(this.ssid);
        dest.writeInt(securityType == null ? -1 : securityType.ordinal());
        dest.writeInt(this.signalLevel);
        dest.writeString(this.password);
    }

    public static final Creator<WifiAccessPoint> CREATOR = new Creator<WifiAccessPoint>() {
        @Override
        public WifiAccessPoint createFromParcel(Parcel in) {
            return new WifiAccessPoint(in);
        }

        @Override
        public WifiAccessPoint[] newArray(int size) {
            return new WifiAccessPoint[size];
        }
    };

}
