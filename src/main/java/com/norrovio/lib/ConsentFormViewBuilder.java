/*
 * Decides whether a consent form should appear and, if so, fetches its content and opens
 * ShowConsentFormActivity with it. A caller builds one instance with the preferences gateway, a
 * context and the form id, may chain async and showOnlyOnce, then calls show. Both modes hand the
 * fetched string to the same consumer, which puts it and the form id into the intent extras the
 * activity reads.
 */
package com.norrovio.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Consumer;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.consent.ConsentFormContentFetcher;
import com.norrovio.lib.push.ShowConsentFormActivity;

public class ConsentFormViewBuilder {

    private PreferencesGateway preferencesGateway;
    private Context context;
    private String formSimpleId;
    /**
     * With these defaults, a plain show call fetches in the background and skips forms already
     * recorded as shown.
     */
    private boolean async = true;
    private boolean showOnlyOnce = true;

    public ConsentFormViewBuilder(PreferencesGateway preferencesGateway,
                                  Context context,
                                  String formSimpleId) {
        this.preferencesGateway = preferencesGateway;
        this.context = context;
        this.formSimpleId = formSimpleId;
    }

    public ConsentFormViewBuilder async(boolean value) {
        this.async = value;
        return this;
    }

    public ConsentFormViewBuilder showOnlyOnce(boolean value) {
        this.showOnlyOnce = value;
        return this;
    }

    public void show() {
        // Returns early only when the flag is set and the gateway reports the id as shown, so with
        // showOnlyOnce false the form opens every time.
        if (showOnlyOnce && preferencesGateway.wasConsentFormShown(formSimpleId)) {
            return;
        }
        if (async) {
            // The fetcher calls the consumer from onPostExecute, so the activity starts on the
            // main thread once the request ends.
            new ConsentFormContentFetcher(context, getFormContentConsumer(formSimpleId)).execute(formSimpleId);
        } else {
            try {
                // A null consumer keeps onPostExecute silent, and get blocks until doInBackground
                // returns, so the consumer below runs exactly once, here.
                String content = new ConsentFormContentFetcher(context, null).execute(formSimpleId).get();
                getFormContentConsumer(formSimpleId).accept(content);
            } catch (Exception e) {
                Log.e("NorroVio", "Exception while preparing consent form (synchronous)", e);
            }
        }
    }

    private Consumer<String> getFormContentConsumer(String consentFormSimpleId) {
        return new Consumer<String>() {
            @Override
            public void accept(String content) {
                Intent intent = new Intent();
                intent.setClass(context, ShowConsentFormActivity.class);
                // NEW_TASK lets startActivity work when the context is not an activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The keys "content" and "formSimpleId" must match the ones
                // ShowConsentFormActivity reads from its extras.
                bundle.putString("content", content);
                bundle.putString("formSimpleId", consentFormSimpleId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
    }
}
