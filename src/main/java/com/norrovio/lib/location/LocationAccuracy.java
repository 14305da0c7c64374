package com.norrovio.lib.location;

import com.google.android.gms.location.LocationRequest;

/**
 * Accuracy of the periodic location fix (meta-data norrovio.locationAccuracy), as a request priority.
 */
public enum LocationAccuracy {
    HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    BALANCED(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
    PASSIVE(LocationRequest.PRIORITY_NO_POWER);

    private final int priority;

    LocationAccuracy(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
