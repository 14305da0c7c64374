package com.norrovio.lib.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SyncTools {

    /**
     * True when more than windowMillis have passed since last (epoch millis).
     */
    public static boolean shouldBeSynced(long last, long windowMillis) {
        // Example: with last = 1000 and window = 500, the result is true from time 1501 on; at
        // exactly 1500 it is false.
        return System.currentTimeMillis() - last > windowMillis;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
