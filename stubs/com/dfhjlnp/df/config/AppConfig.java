package com.dfhjlnp.df.config;

/**
 * Stand-in for the native signing library's configuration: an app key and a device id.
 */
public class AppConfig {
    private final String appKey;
    private final String deviceID;

    AppConfig(String appKey, String deviceID) {
        this.appKey = appKey;
        this.deviceID = deviceID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
