/*
 * Reads the library's settings from the app's manifest meta-data once, in the constructor, and
 * answers each getter from that Bundle, using a default when a key is absent. An unknown package
 * or no meta-data gives an empty Bundle, so getters return their defaults, the three required ids
 * read null, and checkRequiredProperties throws for the first one missing or empty. Intervals
 * given in minutes are returned in milliseconds.
 */
package com.norrovio.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.location.LocationAccuracy;

/**
 * The library's settings, read from the app's manifest meta-data.
 */
public class AmAppConfig {

    static final String ENDPOINT = "norrovio.endpoint";
    static final String VENDOR_ID = "norrovio.vendorId";
    static final String APPLICATION_ID = "norrovio.applicationId";
    private static final String LAUNCH_TIME = "norrovio.launchTime";
    private static final String TIME_BETWEEN_EVENTS_SYNC = "norrovio.timeBetweenEventsSync";
    private static final String SYNC_INTERVAL_MINUTES = "norrovio.syncIntervalMinutes";
    private static final String GPS_INTERVAL_MINUTES = "norrovio.gpsIntervalMinutes";
    private static final String GPS_FOREGROUND_ONLY = "norrovio.gpsForegroundOnly";
    private static final String LOCATION_ACCURACY = "norrovio.locationAccuracy";
    /**
     * 60,000 ms. An int minute count times this long gives a long, so large counts do not overflow
     * int.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;

    private final Bundle metaData;

    public AmAppConfig(Context context) {
        Bundle data = null;
        try {
            data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no settings: checkRequiredProperties reports it
        }
        this.metaData = data == null ? new Bundle() : data;
    }

    public void checkRequiredProperties() throws NotFoundRequiredPropertiesException {
        // Checked in this order, so the message names the first missing key: endpoint, then vendor
        // id, then application id.
        for (String name : new String[]{ENDPOINT, VENDOR_ID, APPLICATION_ID}) {
            if (StringTools.isEmpty(getString(name))) {
                throw new NotFoundRequiredPropertiesException("Missing meta-data " + name);
            }
        }
    }

    public String getEndpoint() {
        return getString(ENDPOINT);
    }

    public String getVendorId() {
        return getString(VENDOR_ID);
    }

    public String getApplicationId() {
        return getString(APPLICATION_ID);
    }

    /**
     * Minutes after the last ended event from which a start counts as a new launch.
     */
    public int getLaunchTime() {
        // Defaults to 30 when the key is absent; getInt also returns the default when the value is
        // not an int, e.g. a string.
        return metaData.getInt(LAUNCH_TIME, 30);
    }

    /**
     * Seconds between an end event and the sync it schedules.
     */
    public int getTimeBetweenEventsSync() {
        return metaData.getInt(TIME_BETWEEN_EVENTS_SYNC, 30);
    }

    public long getSyncIntervalMillis() {
        // Defaults to 15 minutes, i.e. 15 × 60,000 = 900,000 ms.
        return metaData.getInt(SYNC_INTERVAL_MINUTES, 15) * MINUTE_MILLIS;
    }

    /**
     * 0 when no periodic location is wanted.
     */
    public long getGpsIntervalMillis() {
        // Defaults to 0, so periodic location stays off unless a positive value is set; e.g. 5
        // gives 300,000 ms.
        return metaData.getInt(GPS_INTERVAL_MINUTES, 0) * MINUTE_MILLIS;
    }

    public boolean isGpsEnabled() {
        // A negative value also counts as off.
        return getGpsIntervalMillis() > 0;
    }

    public boolean isGpsForegroundOnly() {
        // Defaults to true when the key is absent.
        return metaData.getBoolean(GPS_FOREGROUND_ONLY, true);
    }

    public LocationAccuracy getLocationAccuracy() {
        // The value must match a LocationAccuracy constant name exactly, or valueOf throws
        // IllegalArgumentException; BALANCED is used when the key is absent.
        return LocationAccuracy.valueOf(metaData.getString(LOCATION_ACCURACY, LocationAccuracy.BALANCED.name()));
    }

    /**
     * Numeric-looking values come back from the manifest as numbers, so any value is read as text.
     */
    private String getString(String name) {
        Object value = metaData.get(name);
        // For example, a vendorId written as 123 comes back as an Integer and is returned as
        // "123".
        return value == null ? null : String.valueOf(value);
    }
}
