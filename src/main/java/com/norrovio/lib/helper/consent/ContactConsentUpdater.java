/*
 * Reports a user's decision on one consent form to the server in the background. The result is
 * true only when the server answers with status 200. Any exception, including one from missing
 * arguments, is logged and gives false.
 */
package com.norrovio.lib.helper.consent;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.Response;

import java.util.Arrays;
import java.util.List;

public class ContactConsentUpdater extends AsyncTask<String, Void, Boolean> {

    private Context context;

    public ContactConsentUpdater(Context context) {
        this.context = context;
    }

    //args = (consentFormSimpleId, buttonAction)
    @Override
    protected Boolean doInBackground(String... args) {
        AmAppConfig amAppConfig = new AmAppConfig(context);
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        try {
            // Expects execute(formId, decision), where the decision is a ButtonAction name such as
            // "DECLINE". Unlike the fetcher, this class makes no uuid check, so the stored uuid is
            // sent as the gateway returns it.
            List<Pair> params = Arrays.asList(
                    new Pair("formSimpleId", args[0]),
                    new Pair("decisionType", args[1]),
                    new Pair("vendorShortId", amAppConfig.getVendorId()),
                    new Pair("appSimpleId", amAppConfig.getApplicationId()),
                    new Pair("uuid", preferencesGateway.getAmUuid())
            );
            Request request = new Request("GET", amAppConfig.getEndpoint() + "/consents/update", params);
            Response response = AmNetUtils.get(request);
            // Any other status, such as 204 or 500, counts as failure.
            return response.status == 200;
        } catch (Exception e) {
            Log.e("NorroVio", "Exception while updating consent form", e);
            return false;
        }
    }

}
