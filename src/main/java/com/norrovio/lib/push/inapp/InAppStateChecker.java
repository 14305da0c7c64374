package com.norrovio.lib.push.inapp;

/** Whether queued in-apps are being shown (set by InAppHandler). */
public class InAppStateChecker {

    private static volatile boolean inProgress;

    public static boolean isInProgress() {
        return inProgress;
    }

    public static void setState(boolean state) {
        inProgress = state;
    }
}
