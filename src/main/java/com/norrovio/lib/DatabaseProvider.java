/*
 * Lazily creates one process-wide Room database in write-ahead-logging mode using double-checked
 * locking. The volatile field makes the built instance visible to other threads, and the
 * application context keeps the database from holding the caller's context.
 */
package com.norrovio.lib;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.norrovio.db.AppDatabase;

public class DatabaseProvider {

    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DatabaseProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "norrovio-db")
                            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
