package com.selvitia.module.business.models;

/**
 * A stored device as the host sees it. The temperature format is a TemperatureFormat ordinal.
 */
public interface VolutionDevice {

    String getId();

    void setId(String id);

    void generateId(VolutionDevice device);

    String getDeviceId();

    void setDeviceId(String deviceId);

    int getType();

    void setType(int type);

    String getName();

    void setName(String name);

    String getDisplayName();

    void setDisplayName(String displayName);

    int getPort();

    void setPort(int port);

    String getAddress();

    void setAddress(String address);

    boolean isDeviceAvailable();

    void setDeviceAvailable(boolean deviceAvailable);

    int getTemperatureFormat();

    void setTemperatureFormat(int temperatureFormat);
}
