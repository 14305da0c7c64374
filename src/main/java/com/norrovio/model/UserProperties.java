/*
 * Mutable record of one named property: its value and type can be replaced, while its name stays
 * fixed.
 */
package com.norrovio.model;

/**
 * A user property as stored on the device, with whether the backend already has it.
 */
public class UserProperties {

    private String name;
    private String value;
    private String type;
    /**
     * Starts false for every new instance; only setSend changes it.
     */
    private boolean send;

    public UserProperties(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
