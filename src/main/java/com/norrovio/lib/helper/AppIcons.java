/*
 * Looks up the host application's icon from its package metadata and returns both its resource id
 * and a Bitmap decoded through the application's own Resources.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class AppIcons {

    private Context context;

    public AppIcons(Context context) {
        this.context = context;
    }

    /**
     * Logs and returns null when the package lookup fails.
     */
    private ApplicationInfo getApplicationInfo() {
        try {
            return context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("NorroVio", "Could not get small id");
        }
        return null;
    }

    public int getSmallIconId() {
        // The ApplicationInfo is used directly, so this method needs the package lookup to
        // succeed.
        return getApplicationInfo().icon;
    }

    private Resources getResourcesForApplication() {
        try {
            return context.getApplicationContext().getPackageManager().getResourcesForApplication(getApplicationInfo());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NorroVio", "Could not getResourcesForApplication");
        }
        return null;
    }

    public Bitmap getLargeIconBitmap() {
        // The large icon is decoded from the same icon resource as the small icon id.
        // decodeResource returns null if that resource cannot be decoded.
        return BitmapFactory.decodeResource(getResourcesForApplication(), getSmallIconId());
    }
}
