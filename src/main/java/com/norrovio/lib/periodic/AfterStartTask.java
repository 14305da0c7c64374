/*
 * Periodic task that starts uploads when the device is online and a uuid is stored. It sends
 * unsent user properties through SendUserPropertiesAsyncTask. It sends the email address and phone
 * number through SendJsonAsyncTask, each only if preferences say the server does not have it yet.
 * All requests are handed to AmExecutor.Wrapper.executor, so processTask returns before any of
 * them finish.
 */
package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.SendJsonAsyncTask;
import com.norrovio.lib.helper.SendUserPropertiesAsyncTask;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.SyncTools;
import com.norrovio.model.JsonConventer;
import com.norrovio.net.JsonRequest;

class AfterStartTask extends AbstractPeriodicTask {

    public AfterStartTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        Log.d("NorroVio", "AfterStartTask");
        // When the device is offline, nothing is started and the work waits for a later run.
        if (SyncTools.isOnline(context)) {
            PreferencesGateway preferencesGateway = new PreferencesGateway(context);
            String amUuid = preferencesGateway.getAmUuid();
            // If the uuid is missing or empty, no upload is started.
            if (StringTools.hasLength(amUuid)) {
                sendSynchProperties();
                // Properties are submitted before email and phone, but both go to the same
                // executor, so the order they actually run in depends on that executor.
                sendEmailAndPhone(preferencesGateway);
            }
        }
    }

    private void sendEmailAndPhone(PreferencesGateway preferencesGateway) {
        // The uuid is read and checked again, repeating the check already made in processTask.
        String amUuid = preferencesGateway.getAmUuid();
        if (StringTools.hasLength(amUuid)) {
            // The outer test skips everything when both values are already stored. Each inner test
            // then handles its own value, so for example a stored email with an unstored phone
            // sends only msisdnSync.
            if (!preferencesGateway.isEmailStoredOnServer() || !preferencesGateway.isPhoneStoredOnServer()) {
                if (!preferencesGateway.isEmailStoredOnServer()) {
                    try {
                        // This catch covers building the JSON and submitting the task. The network
                        // result is handled later, inside SendJsonAsyncTask.
                        new SendJsonAsyncTask(preferencesGateway).executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(config.getEndpoint() + "/tracking/emailAddressSync.json",
                                JsonConventer.getEmailSyncJsonObject(config.getApplicationId(), amUuid, preferencesGateway.getEmail(),
                                        config.getVendorId()).toString()));
                    } catch (Exception e) {
                        Log.e("NorroVio", "Couldn't send email", e);
                    }
                }

                if (!preferencesGateway.isPhoneStoredOnServer()) {
                    try {
                        new SendJsonAsyncTask(preferencesGateway).executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(config.getEndpoint() + "/tracking/msisdnSync.json",
                                JsonConventer.getPhoneSyncJsonObject(config.getApplicationId(), amUuid, preferencesGateway.getPhone(),
                                        config.getVendorId()).toString()));
                    } catch (Exception e) {
                        Log.e("NorroVio", "Couldn't send phone", e);
                    }
                }
            }
        }

    }

    private void sendSynchProperties() {
        // No arguments are passed, because SendUserPropertiesAsyncTask loads its own rows.
        new SendUserPropertiesAsyncTask(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }

}
