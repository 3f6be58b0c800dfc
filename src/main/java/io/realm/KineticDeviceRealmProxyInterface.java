/*
 * Declares paired realmGet$ and realmSet$ accessors for eight fields of a device record: id,
 * display name, type, address, port, secret key, device id and temperature format, each held as a
 * String or int.
 */
package io.realm;

public interface KineticDeviceRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public int realmGet$port();
    public void realmSet$port(int value);
    public String realmGet$secretKey();
    public void realmSet$secretKey(String value);
    public String realmGet$deviceId();
    public void realmSet$deviceId(String value);
    public int realmGet$temperatureFormat();
    public void realmSet$temperatureFormat(int value);
}
