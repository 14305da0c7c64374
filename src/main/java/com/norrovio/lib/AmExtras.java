/*
 * Copies a push's extras Bundle on construction, so keys later added to or removed from the
 * caller's Bundle are not seen. Each field is read as text through toString, and a null Bundle
 * gives an empty one, so every getter then returns null.
 */
package com.norrovio.lib;

import android.os.Bundle;

/** Read-only view of the extras of a Norrovio push. */
public class AmExtras {

    private final Bundle extras;

    public AmExtras(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public String get(String key) {
        Object value = extras.get(key);
        return value == null ? null : value.toString();
    }

    public String getTitle() {
        return get("title");
    }

    public String getBody() {
        return get("body");
    }

    public String getConversationId() {
        return get("cid");
    }

    public String getMessageId() {
        return get("mid");
    }

    public String getPushId() {
        return get("pushId");
    }

    public String getType() {
        return get("type");
    }
}
