/*
 * Uploads stored user properties that have not been sent yet, on a background thread.
 * doInBackground reads the unsent rows from UserPropertiesContact and chooses an endpoint:
 * setProperty for exactly one row, setPropertyList for more than one. Rows are marked sent and
 * persisted only after postJson reports success, so rows that failed stay unsent for a later run.
 * The task's arguments are ignored and it returns null on every path.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.model.JsonConventer;
import com.norrovio.model.UserProperties;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Response;

import java.util.List;

public class SendUserPropertiesAsyncTask extends AsyncTask<List<UserProperties>, Void, Response> {

    private AmAppConfig appConfig;
    private PreferencesGateway preferencesGateway;

    private UserPropertiesContact userPropertiesContact;

    public SendUserPropertiesAsyncTask(Context context) {
        this.preferencesGateway = new PreferencesGateway(context);
        this.userPropertiesContact = new UserPropertiesContact(context);
        this.appConfig = new AmAppConfig(context);
    }

    @Override
    protected Response doInBackground(List<UserProperties>[] userPropertiesArrayList) {
        // Returns at once when no user property is stored at all.
        if (!userPropertiesContact.isUserPropertyExist()) {
            return null;
        }
        // A null list and an empty list both end the task without making a request.
        List<UserProperties> list = userPropertiesContact.getAllPropertiesNotSend();
        if (list != null && list.size() > 0) {
            try {
                // The uuid is read once and passed to whichever send method is chosen; it is not
                // checked for null here.
                String uuid = preferencesGateway.getAmUuid();
                // Example: three unsent rows go out in one setPropertyList request, while a single
                // row goes to setProperty.
                if (list.size() > 1) {
                    sendProperty(list, uuid);
                } else {
                    sendProperty(list.get(0), uuid);
                }
            } catch (Exception e) {
                Log.e("NorroVio", "Couldn't send user properties. It will try again later");
            }
        }
        return null;
    }

    private void sendProperty(UserProperties userProperty, String uuid) {
        try {
            // Exceptions from building or posting the request are logged at debug level and
            // swallowed here. So the catch in doInBackground only sees failures that happen before
            // this call.
            JsonRequest jsonRequest = new JsonRequest(appConfig.getEndpoint() + "/tracking/setProperty.json", JsonConventer.getUserPropertyJsonObject(uuid, userProperty).toString());
            boolean success = AmNetUtils.postJson(jsonRequest);
            if (success) {
                userProperty.setSend(true);
                userPropertiesContact.persist(userProperty);
            }
        } catch (Exception e) {
            Log.d("NorroVio", "Exception occured during batch property sync" + e.toString());
        }
    }

    private void sendProperty(List<UserProperties> list, String uuid) {
        try {
            JsonRequest jsonRequest = new JsonRequest(appConfig.getEndpoint() + "/tracking/setPropertyList.json",
                    JsonConventer.getUserPropertyJsonObject(uuid, list).toString());
            boolean success = AmNetUtils.postJson(jsonRequest);
            if (success) {
                // The server confirmed the whole list in one request, so every row is marked sent,
                // and each row is then persisted on its own.
                for (UserProperties userProperty : list) {
                    userProperty.setSend(true);
                    userPropertiesContact.persist(userProperty);
                }
            }
        } catch (Exception e) {
            Log.d("NorroVio", "Exception occured during batch property sync" + e.toString());
        }
    }
}
