package com.telteno.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of a program: persistent values in a {@link Properties} that the program loads and
 * stores, temporary values for this run only, and defaults given at creation. A temporary value
 * takes precedence over the persistent one and is never saved.
 */
public class PropertiesStore {

    private final Properties properties;
    private final Properties defaults;
    private final Map<String, String> tempProperties = new HashMap<String, String>();

    public PropertiesStore(Properties properties, Properties defaults) {
        this.properties = properties;
        this.defaults = defaults;
    }

    /**
     * Returns the temporary or persistent value, or null.
     */
    public String getProperty(String name) {
        String value = tempProperties.get(name);
        return value != null ? value : properties.getProperty(name);
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public void setTempProperty(String name, String value) {
        tempProperties.put(name, value);
    }

    public String getDefaultPropertyValue(String name) {
        return defaults.getProperty(name);
    }
}
