/*
 * Asks the server, in the background, to revoke all consents of the stored contact for this
 * vendor, and yields true only on status 200. It takes no execute arguments and sends only the
 * vendor id and the uuid.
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

public class ContactConsentsRevoker extends AsyncTask<String, Void, Boolean> {

    private Context context;

    public ContactConsentsRevoker(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        // A missing uuid is only logged. The request still goes out with whatever getAmUuid
        // returns.
        if (preferencesGateway.uuidEmpty()) {
            Log.i("NorroVio", "Cannot revoke all consents. No uuid");
            //continue anyway
        }
        try {
            AmAppConfig amAppConfig = new AmAppConfig(context);
            List<Pair> params = Arrays.asList(
                    new Pair("vendorShortId", amAppConfig.getVendorId()),
                    new Pair("uuid", preferencesGateway.getAmUuid())
            );
            Request request = new Request("GET", amAppConfig.getEndpoint() + "/consents/revokeAll", params);
            Response response = AmNetUtils.get(request);
            // A non-200 status and an exception both give false, so the result cannot tell a
            // network failure from a server refusal.
            return response.status == 200;
        } catch (Exception e) {
            Log.e("NorroVio", "Exception while revoking consents", e);
            return false;
        }
    }

}
