package com.norrovio.lib.push.inapp.content;

import com.norrovio.lib.push.inapp.components.ButtonAction;

/**
 * One option button: its id goes with the push callback; link is opened by OPEN_URL.
 */
public class ButtonOption {

    private String id;
    private String text;
    private ButtonAction action;
    private String link;
    private String color;
    private String textColor;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public ButtonAction getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }
}
