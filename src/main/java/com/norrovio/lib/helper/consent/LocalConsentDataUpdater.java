/*
 * Pulls one contact's consent state from the server and mirrors it into local preferences: the
 * forms already shown, the default consent types the contact declined, and the time of the sync.
 * update runs the request on the calling thread, so wrapInAsyncTask supplies a task that runs it
 * in the background. The caller must execute that task.
 */
package com.norrovio.lib.helper.consent;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.model.consent.ConsentInfo;
import com.norrovio.model.consent.DefaultConsentType;
import com.norrovio.model.consent.ShownConsentForm;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.Response;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class LocalConsentDataUpdater {

    /**
     * All instances share this one Gson through the static field.
     */
    private static Gson gson = new Gson();


    public void update(String uuid, Context context) {
        // An empty uuid ends the call after logging, and no preference is touched, so the last
        // sync time stays as it was.
        if (StringTools.isEmpty(uuid)) {
            Log.i("NorroVio", "Cannot fetch contact consent data. No uuid");
        } else {
            PreferencesGateway preferencesGateway = new PreferencesGateway(context);
            AmAppConfig appConfig = new AmAppConfig(context);
            List<Pair> params = Arrays.asList(
                    new Pair("vendorShortId", appConfig.getVendorId()),
                    new Pair("appSimpleId", appConfig.getApplicationId()),
                    new Pair("uuid", uuid)
            );
            try {
                Request request = new Request("GET", appConfig.getEndpoint() + "/consents/info", params);
                Response response = AmNetUtils.get(request);
                // A network or parse error jumps to the catch and skips every write below.
                ConsentInfo consentInfo = gson.fromJson(response.getStringBody("UTF-8"), ConsentInfo.class);
                //update shown forms
                for (ShownConsentForm form: consentInfo.getShownForms()) {
                    // Ids are only added, so forms recorded locally but absent from the server
                    // list stay recorded.
                    preferencesGateway.addConsentFormIdToShown(form.getSimpleId());
                }
                //update default consents
                Set<DefaultConsentType> declinedDefaultTypes = consentInfo.getDeclinedDefaultTypes();
                // Removes a null element in place, so only real types reach the gateway.
                declinedDefaultTypes.remove(null);
                // false marks each listed type as declined. Types not in the set are left
                // unchanged here.
                preferencesGateway.updateDefaultConsents(declinedDefaultTypes, false);
                //update last sync millis
                preferencesGateway.setLastConsentSyncMillis(System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("NorroVio", "Consent sync task failed", e);
            }
        }
    }

    public static AsyncTask<Void,Void,Void> wrapInAsyncTask(String contactUuid, Context context) {
        // Each call builds a new task, because an AsyncTask can execute only once.
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                new LocalConsentDataUpdater().update(contactUuid, context);
                return null;
            }
        };
    }

}
