package com.config.app.core;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the app's configuration reader (outside code that can't be had): reads the key/value
 * settings in assets/config.properties, which the build also puts on the class path.
 */
public class ConfigManager {

    private static ConfigManager configuration;

    private final Properties properties = new Properties();

    private ConfigManager() {
        try (InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream("assets/config.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("assets/config.properties can't be read", e);
        }
    }

    public static synchronized ConfigManager getConfiguration() {
        if (configuration == null) {
            configuration = new ConfigManager();
        }
        return configuration;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }
}
