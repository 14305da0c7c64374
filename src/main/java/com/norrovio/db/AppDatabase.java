/*
 * Room database for the in-app push queue: one InAppNotification table at schema version 1, whose
 * UUID and Bundle columns go through Converters.
 */
package com.norrovio.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {InAppNotification.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract InAppNotificationDao inAppNotificationDao();
}
