/*
 * Room type converters: UUIDs are stored as their standard string form and Bundles as the bytes of
 * a Parcel, and both directions return null for null.
 */
package com.norrovio.db;

import android.os.Bundle;
import android.os.Parcel;

import androidx.room.TypeConverter;

import java.util.UUID;

/**
 * Column forms of the types Room cannot store itself.
 */
public class Converters {

    @TypeConverter
    public static String fromUuid(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    @TypeConverter
    public static UUID toUuid(String value) {
        return value == null ? null : UUID.fromString(value);
    }

    @TypeConverter
    public static byte[] fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // marshall returns the bytes as a new array, so they remain valid after the Parcel is
            // recycled below.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @TypeConverter
    public static Bundle toBundle(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, so it is reset to 0 before the
            // Bundle is read back.
            parcel.setDataPosition(0);
            // The class loader lets the Bundle rebuild Parcelable values from this app's classes.
            return parcel.readBundle(Converters.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
