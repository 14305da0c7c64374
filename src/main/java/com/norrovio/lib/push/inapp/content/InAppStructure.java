package com.norrovio.lib.push.inapp.content;

/**
 * Look of a popup: format POPUP|FULLSCREEN, position TOP|CENTER|BOTTOM, messageColor "#RRGGBB",
 * messageShape ROUNDED|RECTANGLE, button (the option buttons' row) HORIZONTAL|VERTICAL, transparent.
 */
public class InAppStructure {

    private String format;
    private String position;
    private String messageColor;
    private String messageShape;
    private String button;
    private Boolean transparent;

    public String getFormat() {
        return format;
    }

    public String getPosition() {
        return position;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public String getMessageShape() {
        return messageShape;
    }

    public String getButton() {
        return button;
    }

    public Boolean getTransparent() {
        return transparent;
    }
}
