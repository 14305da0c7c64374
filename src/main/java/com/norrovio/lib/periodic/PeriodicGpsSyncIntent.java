/*
 * Broadcast receiver that takes a single location fix and reports it. On each broadcast it first
 * checks whether GPS is limited to the foreground and, if so, whether this app's process is in the
 * foreground. It then builds a single-update fused location request from AmAppConfig's accuracy
 * and interval. When location permission is held, it registers a callback that sends the latitude
 * and longitude through AmMonitor, which happens asynchronously after onReceive has returned.
 */
package com.norrovio.lib.periodic;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.location.LocationAccuracy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public class PeriodicGpsSyncIntent extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AmAppConfig appConfig = new AmAppConfig(context);
        if (!appConfig.isGpsForegroundOnly() || isAppOnForeground(context)) {
            Log.d("NorroVio", "PeriodicGpsSyncIntent");
            LocationRequest locationRequest = new LocationRequest();
            // The priority comes from the configured LocationAccuracy.
            locationRequest.setPriority(appConfig.getLocationAccuracy().getPriority());
            // Only one update is requested, so the client stops delivering after the first result.
            locationRequest.setNumUpdates(1);
            locationRequest.setInterval(appConfig.getGpsIntervalMillis());
            // Lets the fused provider batch results and deliver them up to 10000 ms late.
            locationRequest.setMaxWaitTime(10000);
            if (LocationAccuracy.PASSIVE.equals(appConfig.getLocationAccuracy())) {
                // For PASSIVE accuracy the request expires after one configured interval, so a
                // passive request that gets no fix does not stay registered.
                locationRequest.setExpirationDuration(appConfig.getGpsIntervalMillis());
            }
            LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    resolveLocation(locationResult, context);
                }
            };
            // Fine or coarse permission must be granted. If both are missing, no request is made
            // and nothing is logged.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
                // With a null Looper, the callback is delivered on the looper of the thread that
                // called onReceive.
                client.requestLocationUpdates(locationRequest, callback, null);
            }
        } else {
            Log.d("NorroVio", "Can't update location, App not foreground");
        }
    }

    /**
     * If the result has no last location, nothing is sent. Exceptions from sendLocation, including
     * a failure in initLibrary, are logged and swallowed.
     */
    private void resolveLocation(LocationResult locationResult, Context context) {
        Location location = locationResult.getLastLocation();
        if (location != null) {
            try {
                sendLocation(location, context);
            } catch (Exception e) {
                Log.e("NorroVio", "Send location error", e);
            }
        }
    }

    private void sendLocation(Location location, Context context) throws NotFoundRequiredPropertiesException {
        AmMonitor amMonitor = AmMonitor.initLibrary(context);
        // The coordinates are sent as String.valueOf(double) text, so for example 52.2297 becomes
        // "52.2297".
        amMonitor.sendLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        Log.d("NorroVio", "Sent location: " + location.toString());
    }

    /**
     * Foreground means a running process whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND. A process with a suffixed name does not count, and a null process
     * list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
