/*
 * Close control settings: whether the X appears, and its text colour.
 */
package com.norrovio.lib.push.inapp.content;

public class CloseButton {

    private boolean visible;
    private String color;

    public boolean isVisible() {
        return visible;
    }

    public String getColor() {
        return color;
    }
}
