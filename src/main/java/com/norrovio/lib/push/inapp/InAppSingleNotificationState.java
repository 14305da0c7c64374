package com.norrovio.lib.push.inapp;

/** Whether an in-app popup is on screen. */
public class InAppSingleNotificationState {

    private static volatile boolean onScreen;

    public static boolean isOnScreen() {
        return onScreen;
    }

    public static void setOnScreen(boolean state) {
        onScreen = state;
    }
}
