package com.norrovio.db;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * An in-app push waiting in the queue until it can be shown.
 */
@Entity
public class InAppNotification {

    @PrimaryKey
    @NonNull
    public UUID uid;
    /**
     * Epoch millis, as text.
     */
    public String createdOn;
    /**
     * Seconds or millis, as received.
     */
    public long expireDate;
    public Bundle bundle;

    public void setUid(@NonNull UUID uid) {
        this.uid = uid;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "InAppNotification{uid=" + uid + ", createdOn=" + createdOn + ", expireDate=" + expireDate + "}";
    }
}
