/*
 * Reads and writes the library's persisted state in one private SharedPreferences file. That state
 * covers contact values with their stored-on-server flags, the registration id, the backend uuid,
 * consent records, launch step tracking, and event queues kept as JSON arrays. Every write uses
 * apply, so memory updates at once while the disk write happens asynchronously. Read-modify-write
 * sequences share one static lock across all instances, so queues and step counts stay consistent
 * even when separate tasks each create their own gateway.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.model.Event;
import com.norrovio.model.StepInfo;
import com.norrovio.model.consent.DefaultConsentType;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The library's stored state, in its own SharedPreferences.
 */
public class PreferencesGateway {

    private static final String PREFERENCES = "norrovio_preferences";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String REGISTRATION_ID = "registrationId";
    /**
     * Appended to a key to form its flag key; for example, "email" gives "email.storedOnServer".
     */
    private static final String STORED_ON_SERVER = ".storedOnServer";
    private static final String AM_UUID = "amUuid";
    private static final String MONITORING = "monitoring";
    private static final String LAST_APP_STARTED = "lastAppStarted";
    private static final String LAST_ACTIVITY_TIME = "lastActivityTime";
    private static final String STEP = "step";
    private static final String LAST_MODULE_ID = "lastModuleId";
    private static final String SHOWN_CONSENT_FORMS = "shownConsentForms";
    /**
     * Prefix for each consent type: a type named X is stored under "defaultConsent.X".
     */
    private static final String DEFAULT_CONSENT = "defaultConsent.";
    private static final String LAST_CONSENT_SYNC = "lastConsentSyncMillis";
    /**
     * Guards the read-modify-write of the step counter and of the event queues.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;

    public PreferencesGateway(Context context) {
        // Using the application context means the gateway keeps no reference to an activity that
        // was passed in.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public void setEmail(String email) {
        preferences.edit().putString(EMAIL, email).apply();
    }

    public boolean isEmailStoredOnServer() {
        // Defaults to false when the flag was never written.
        return preferences.getBoolean(EMAIL + STORED_ON_SERVER, false);
    }

    public void storeIsEmailStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(EMAIL + STORED_ON_SERVER, stored).apply();
    }

    public String getPhone() {
        return preferences.getString(PHONE, null);
    }

    public void setPhone(String phone) {
        preferences.edit().putString(PHONE, phone).apply();
    }

    public boolean isPhoneStoredOnServer() {
        return preferences.getBoolean(PHONE + STORED_ON_SERVER, false);
    }

    public void storeIsPhoneStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(PHONE + STORED_ON_SERVER, stored).apply();
    }

    public String getRegistrationId() {
        return preferences.getString(REGISTRATION_ID, null);
    }

    public void storeRegistrationId(String registrationId) {
        preferences.edit().putString(REGISTRATION_ID, registrationId).apply();
    }

    public boolean isRegIdStoredOnServer() {
        return preferences.getBoolean(REGISTRATION_ID + STORED_ON_SERVER, false);
    }

    public void storeIsRegIdStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(REGISTRATION_ID + STORED_ON_SERVER, stored).apply();
    }

    public String getAmUuid() {
        return preferences.getString(AM_UUID, null);
    }

    public void setAmUuid(String uuid) {
        preferences.edit().putString(AM_UUID, uuid).apply();
    }

    /**
     * True both when no uuid is stored and when an empty one is.
     */
    public boolean uuidEmpty() {
        return StringTools.isEmpty(getAmUuid());
    }

    public boolean getMonitoringAgreement() {
        return preferences.getBoolean(MONITORING, false);
    }

    public void setMonitoring(boolean agreement) {
        preferences.edit().putBoolean(MONITORING, agreement).apply();
    }

    public long getLastAppStarted() {
        // The time is stored as a string and parsed here. An absent value gives 0, and a stored
        // value that is not a decimal long makes this throw NumberFormatException.
        return Long.parseLong(preferences.getString(LAST_APP_STARTED, "0"));
    }

    public void setLastAppStarted(String millis) {
        preferences.edit().putString(LAST_APP_STARTED, millis).apply();
    }

    public void touchLastActivityTime() {
        preferences.edit().putLong(LAST_ACTIVITY_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Counts the steps of the current launch: a launch event, or no activity for longer than the
     * launch time, starts a new count. The module is remembered as the next event's previous one.
     */
    public StepInfo getAndUpdateStepInfo(String moduleId, Event.EventType eventType, AmAppConfig appConfig) {
        synchronized (LOCK) {
            // The launch time is taken as minutes; for example, 30 gives 30 * 60 * 1000 =
            // 1,800,000 ms. The L suffixes keep the product in long arithmetic.
            long launchWindow = appConfig.getLaunchTime() * 60L * 1000L;
            boolean newLaunch = eventType == Event.EventType.LAUNCH
                    || SyncTools.shouldBeSynced(preferences.getLong(LAST_ACTIVITY_TIME, 0), launchWindow);
            // Example: stored step 4 and an event inside the window gives step 5, with the last
            // module as the previous one. A launch event gives step 1 with an empty previous
            // module.
            int step = newLaunch ? 1 : preferences.getInt(STEP, 0) + 1;
            String previousModuleId = newLaunch ? "" : preferences.getString(LAST_MODULE_ID, "");
            // Step, module and activity time are written in one edit, so the next call sees all
            // three together.
            preferences.edit().putInt(STEP, step).putString(LAST_MODULE_ID, moduleId)
                    .putLong(LAST_ACTIVITY_TIME, System.currentTimeMillis()).apply();
            return new StepInfo(step, previousModuleId);
        }
    }

    public boolean wasConsentFormShown(String formSimpleId) {
        // The empty default set means that no form counts as shown yet.
        return preferences.getStringSet(SHOWN_CONSENT_FORMS, new HashSet<String>()).contains(formSimpleId);
    }

    public void addConsentFormIdToShown(String formSimpleId) {
        synchronized (LOCK) {
            // The stored set is copied before adding, because the set returned by getStringSet
            // must not be modified in place.
            Set<String> shown = new HashSet<>(preferences.getStringSet(SHOWN_CONSENT_FORMS, new HashSet<String>()));
            shown.add(formSimpleId);
            preferences.edit().putStringSet(SHOWN_CONSENT_FORMS, shown).apply();
        }
    }

    public void updateDefaultConsents(Set<DefaultConsentType> types, boolean consented) {
        SharedPreferences.Editor editor = preferences.edit();
        for (DefaultConsentType type : types) {
            // Every given type receives the same value, and an empty set writes nothing.
            editor.putBoolean(DEFAULT_CONSENT + type.name(), consented);
        }
        editor.apply();
    }

    public long getLastConsentSyncMillis() {
        return preferences.getLong(LAST_CONSENT_SYNC, 0);
    }

    public void setLastConsentSyncMillis(long millis) {
        preferences.edit().putLong(LAST_CONSENT_SYNC, millis).apply();
    }

    /**
     * Appends one serialized event to the named queue.
     */
    public void queueEvent(String queue, String eventJson) {
        synchronized (LOCK) {
            // A missing or unparsable queue reads as empty, so a corrupt queue is replaced by one
            // that holds only the new event.
            JSONArray events = readQueue(queue);
            events.put(eventJson);
            preferences.edit().putString(queue, events.toString()).apply();
        }
    }

    public List<String> getQueuedEvents(String queue) {
        synchronized (LOCK) {
            JSONArray events = readQueue(queue);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                list.add(events.optString(i));
            }
            return list;
        }
    }

    /**
     * Drops the first count events of the queue; events queued meanwhile stay.
     */
    public void removeQueuedEvents(String queue, int count) {
        synchronized (LOCK) {
            JSONArray events = readQueue(queue);
            JSONArray rest = new JSONArray();
            // Example: for a queue of 5 and a count of 3, elements 3 and 4 remain. A count at or
            // above the length empties the queue.
            for (int i = count; i < events.length(); i++) {
                rest.put(events.optString(i));
            }
            preferences.edit().putString(queue, rest.toString()).apply();
        }
    }

    private JSONArray readQueue(String queue) {
        try {
            // Each queue is stored as the text of a JSON array of strings, with each string being
            // one serialized event.
            return new JSONArray(preferences.getString(queue, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
