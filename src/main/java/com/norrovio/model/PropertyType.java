package com.norrovio.model;

/**
 * A property value (as text) and the kind of value it is.
 */
public class PropertyType {

    public enum Type {
        STRING, NUMBER, BOOLEAN
    }

    private final String property;
    private final Type type;

    public PropertyType(String property, Type type) {
        this.property = property;
        this.type = type;
    }

    public String getProperty() {
        return property;
    }

    public Type getType() {
        return type;
    }
}
