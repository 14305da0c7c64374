/*
 * Room queries over the in-app push queue: insert and delete by entity, pick the entry with the
 * smallest createdOn, look one up by uid, and list expired entries. For example, an expireDate of
 * 1700000000 is compared as 1700000000000 ms.
 */
package com.norrovio.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;
import java.util.UUID;

@Dao
public interface InAppNotificationDao {

    @Insert
    void insertInApp(InAppNotification inAppNotification);

    @Delete
    void deleteInApp(InAppNotification inAppNotification);

    /**
     * expireDate up to 9999999999 is in seconds, larger values in milliseconds.
     */
    @Query("SELECT * FROM InAppNotification WHERE (CASE WHEN expireDate <= 9999999999 THEN expireDate * 1000"
            + " ELSE expireDate END) <= CAST(strftime('%s', 'now') AS INTEGER) * 1000")
    List<InAppNotification> getAllExpired();

    /**
     * createdOn is text, so it is cast to an integer before ordering; otherwise "9" would sort
     * after "10". An empty table gives null.
     */
    @Query("SELECT * FROM InAppNotification ORDER BY CAST(createdOn AS INTEGER) LIMIT 1")
    InAppNotification getOldestNotification();

    @Query("SELECT * FROM InAppNotification WHERE uid = :uid")
    InAppNotification getById(UUID uid);
}
