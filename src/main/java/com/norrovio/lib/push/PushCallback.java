package com.norrovio.lib.push;

/** What the user did with a push; name() is sent as the callback's actionType. */
public enum PushCallback {
    /** An in-app option button was tapped. */
    CLICKED,
    /** An in-app was closed with its close button. */
    CLOSED
}
