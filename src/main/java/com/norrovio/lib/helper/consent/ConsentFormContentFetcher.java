/*
 * Downloads the content of one consent form on a background thread and passes the response text to
 * an optional consumer on the main thread. It returns an empty string instead of throwing, both
 * when no uuid is stored and when the request fails, so callers always receive a string.
 */
package com.norrovio.lib.helper.consent;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Consumer;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.Response;

import java.util.Arrays;
import java.util.List;

public class ConsentFormContentFetcher extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * May be null, and then the result is only available through the task's get.
     */
    private Consumer<String> consentFormContentConsumer;

    public ConsentFormContentFetcher(Context context, Consumer<String> consentFormContentConsumer) {
        this.context = context;
        this.consentFormContentConsumer = consentFormContentConsumer;
    }

    //args = (consentFormSimpleId)
    @Override
    protected String doInBackground(String... args) {
        AmAppConfig amAppConfig = new AmAppConfig(context);
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        // Without a uuid no request is sent, although the uuid is not itself part of the query:
        // only its presence gates the call.
        if (preferencesGateway.uuidEmpty()) {
            Log.i("NorroVio", "Cannot fetch consent form content. No uuid");
            return "";
        }
        try {
            // args[0] is the form id. Calling execute with no argument throws inside this try and
            // yields "".
            List<Pair> params = Arrays.asList(
                    new Pair("formSimpleId", args[0]),
                    new Pair("vendorShortId", amAppConfig.getVendorId()),
                    new Pair("appSimpleId", amAppConfig.getApplicationId())
            );
            Request request = new Request("GET", amAppConfig.getEndpoint() + "/consents/content", params);
            Response response = AmNetUtils.get(request);
            // No status check happens here: whatever body the response holds is decoded as UTF-8
            // and returned.
            return response.getStringBody("UTF-8");
        } catch (Exception e) {
            Log.e("NorroVio", "Exception while fetching consent form content", e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String consentFormContent) {
        // This null check lets the synchronous path in ConsentFormViewBuilder read the result
        // through get instead of a callback.
        if (consentFormContentConsumer != null) {
            consentFormContentConsumer.accept(consentFormContent);
        }
    }

}
