/*
 * Holds one entry of push history. Its values are exposed only through read accessors, and nothing
 * in the class sets its fields.
 */
package com.norrovio.lib.helper;

/**
 * One push the contact received, as the backend sends it.
 */
public class PushHistoryRecord {

    private String pushId;
    private String messageId;
    private String type;
    private String title;
    private String description;
    private long sentDate;

    public String getPushId() {
        return pushId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getSentDate() {
        return sentDate;
    }

    @Override
    public String toString() {
        // The text form includes only the push id, title and description. The message id, type and
        // sent date are left out.
        return "PushHistoryRecord{pushId=" + pushId + ", title=" + title + ", description=" + description + "}";
    }
}
