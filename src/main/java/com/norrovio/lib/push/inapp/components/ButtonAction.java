package com.norrovio.lib.push.inapp.components;

/**
 * What an option button of a popup does. For consent forms ACCEPT and DECLINE are the decision sent.
 */
public enum ButtonAction {
    ACCEPT, DECLINE, OPEN_URL, CLOSE
}
