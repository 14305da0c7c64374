// Stand-in for the fused location provider of the device's Play services; called members only.
// Answers one fix: the last known location of the provider matching the priority (none: no call).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Needs the location permission of the provider. A null looper: the caller's, else the main one. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location location = manager.getLastKnownLocation(provider(request.getPriority()));
        if (location == null) {
            return;
        }
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        new Handler(looper).post(() -> callback.onLocationResult(new LocationResult(location)));
    }

    private static String provider(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }
}
