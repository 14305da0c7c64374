/*
 * The parts are independent: InAppContentBuilder skips a null close button, empty texts and an
 * empty picture link, and adds only what is present.
 */
package com.norrovio.lib.push.inapp.content;

/**
 * What a popup shows. Every part may be missing.
 */
public class InAppContent {

    private CloseButton closeButton;
    private String title;
    private String description;
    private String pictureLink;

    public CloseButton getCloseButton() {
        return closeButton;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureLink() {
        return pictureLink;
    }
}
