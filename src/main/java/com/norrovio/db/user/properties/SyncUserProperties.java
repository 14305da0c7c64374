/*
 * AsyncTask that, in the background, marks the given property unsent and stores it through
 * UserPropertiesContact, replacing any property stored under the same name. Back on the main
 * thread, it then starts SendUserPropertiesAsyncTask on the library executor.
 */
package com.norrovio.db.user.properties;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.SendUserPropertiesAsyncTask;
import com.norrovio.model.UserProperties;

/**
 * Stores a new user property as not sent, then sends the pending ones.
 */
public class SyncUserProperties extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final UserProperties userProperty;

    public SyncUserProperties(Context context, UserProperties userProperty) {
        this.context = context;
        this.userProperty = userProperty;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        userProperty.setSend(false);
        new UserPropertiesContact(context).persist(userProperty);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // persist writes with apply, which updates the in-memory preferences at once, so reads
        // that follow already include the new entry.
        new SendUserPropertiesAsyncTask(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }
}
