package com.dfhjlnp.df.config;

import java.util.UUID;

/**
 * Stand-in for the native signing library's configuration store: one configuration per process,
 * with a local app key and a random device id.
 */
public class ConfigManager {
    private static final AppConfig CONFIG = new AppConfig("local", UUID.randomUUID().toString());

    public static AppConfig getConfig() {
        return CONFIG;
    }
}
