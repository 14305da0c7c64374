/*
 * Collects name/value pairs through chained add calls. Each value is stored as text together with
 * its type in a map that keeps insertion order. Callers read back either a typed copy that keeps
 * that order, or a plain name-to-text map that drops both the type and the order.
 */
package com.norrovio.lib;

import com.norrovio.model.PropertyType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values the app attaches to an event or sends as user properties.
 */
public class AmProperties {

    private final Map<String, PropertyType> properties = new LinkedHashMap<>();

    public AmProperties addString(String name, String value) {
        return add(name, value, PropertyType.Type.STRING);
    }

    public AmProperties addNumber(String name, Number value) {
        return add(name, String.valueOf(value), PropertyType.Type.NUMBER);
    }

    public AmProperties addBoolean(String name, boolean value) {
        return add(name, String.valueOf(value), PropertyType.Type.BOOLEAN);
    }

    public Map<String, PropertyType> getPropertiesCopy() {
        return new LinkedHashMap<>(properties);
    }

    public Map<String, String> getPropertiesCopyWithoutType() {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, PropertyType> entry : properties.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().getProperty());
        }
        return copy;
    }

    private AmProperties add(String name, String value, PropertyType.Type type) {
        // Adding a name that is already present replaces its value and type, but the name keeps
        // its first position in the LinkedHashMap.
        properties.put(name, new PropertyType(value, type));
        return this;
    }
}
