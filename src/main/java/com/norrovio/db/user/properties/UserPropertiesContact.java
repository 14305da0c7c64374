/*
 * Keeps user properties in a private SharedPreferences file, each stored as Gson JSON under its
 * name, so persisting a name again replaces the old entry. Reads use getAll or getString and parse
 * back with Gson; the unsent list keeps those whose isSend is false.
 */
package com.norrovio.db.user.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norrovio.model.UserProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The user properties stored on the device, one entry per property name.
 */
public class UserPropertiesContact {

    private static final String PREFERENCES = "norrovio_user_properties";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public UserPropertiesContact(Context context) {
        // The application context is used, so any Context passed in opens the same preferences
        // file.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isUserPropertyExist() {
        // True once any property is stored, whether sent or not.
        return !preferences.getAll().isEmpty();
    }

    public List<UserProperties> getAllPropertiesNotSend() {
        List<UserProperties> notSent = new ArrayList<>();
        for (Object json : preferences.getAll().values()) {
            // Values are read as the JSON strings persist writes.
            UserProperties property = gson.fromJson((String) json, UserProperties.class);
            if (!property.isSend()) {
                notSent.add(property);
            }
        }
        // The order is whatever getAll's map gives, which is not sorted by name.
        return notSent;
    }

    public UserProperties getUserProperty(String name) {
        String json = preferences.getString(name, null);
        // Returns null when no property of that name is stored.
        return json == null ? null : gson.fromJson(json, UserProperties.class);
    }

    public void persist(UserProperties property) {
        preferences.edit().putString(property.getName(), gson.toJson(property)).apply();
    }
}
