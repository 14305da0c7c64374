/*
 * Shows a consent form as a popup built from the JSON passed in the intent extras under "content",
 * with the form id under "formSimpleId". It parses the form, hands its properties and default
 * consent types to the popup builder of ShowPopupActivity, and records the form as shown. Closing
 * with the close button or the back key sends a DECLINE decision to the server and marks the
 * form's default types as declined locally.
 */
package com.norrovio.lib.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.consent.ContactConsentUpdater;
import com.norrovio.lib.push.inapp.components.ButtonAction;
import com.norrovio.lib.push.inapp.content.CloseButton;
import com.norrovio.model.consent.ConsentFormContent;
import com.norrovio.model.consent.DefaultConsentType;
import com.google.android.gms.common.util.BiConsumer;
import com.google.gson.Gson;

import java.util.Set;

public class ShowConsentFormActivity extends ShowPopupActivity {

    private PreferencesGateway preferencesGateway;
    /**
     * Built in onCreate and reused by onBackPressed, so the close button and the back key do the
     * same thing.
     */
    private BiConsumer<Context, CloseButton> closeButtonAction;
    /**
     * Declared private here, so this class parses with its own instance rather than the inherited
     * one.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.preferencesGateway = new PreferencesGateway(getApplicationContext());
            Bundle bundle = getIntent().getExtras();
            String consentFormSimpleId = bundle.getString("formSimpleId");
            String consentFormJson = bundle.getString("content");
            ConsentFormContent consentFormContent = gson.fromJson(consentFormJson, ConsentFormContent.class);
            Set<DefaultConsentType> defaultTypes = consentFormContent.getDefaultTypes();
            // Drops a null element in place, so only real types are stored and passed on.
            defaultTypes.remove(null);
            closeButtonAction = getCloseButtonAction(bundle, consentFormSimpleId, defaultTypes);
            setupPopupView(
                    bundle,
                    consentFormContent.getProperties(),
                    closeButtonAction,
                    defaultTypes
            );
            // The form is recorded only after the view is built. If parsing or setup throws, the
            // catch finishes the activity without marking the form shown, so a later show can try
            // again.
            preferencesGateway.addConsentFormIdToShown(consentFormSimpleId);
        } catch (Exception ex) {
            Log.e("NorroVio", "Error occurred while building consent form", ex);
            finish();
        }
    }


    private BiConsumer<Context, CloseButton> getCloseButtonAction(
            Bundle bundle,
            String formSimpleId,
            Set<DefaultConsentType> defaultTypes) {
        return new BiConsumer<Context, CloseButton>() {
            @Override
            public void accept(Context context, CloseButton closeButton) {
                // The CloseButton argument is never read, which lets onBackPressed pass null.
                new ContactConsentUpdater(context).execute(formSimpleId, ButtonAction.DECLINE.name());
                // false marks each of the form's default types as declined.
                preferencesGateway.updateDefaultConsents(defaultTypes, false);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // super ends the activity first, and the decline then runs with the application context.
        super.onBackPressed();
        closeButtonAction.accept(getApplicationContext(), null);
    }

}
