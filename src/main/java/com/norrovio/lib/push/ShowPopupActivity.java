/*
 * Base activity that turns an in-app JSON description into a popup on the am_inapp_advanced
 * layout. setupPopupView parses the JSON into a structure and content, applies the structure to
 * the background view, then fills the main layout with the close button, title, description,
 * buttons and picture. Subclasses call it after super.onCreate and pass the close action to run
 * and any default consent types for the buttons.
 */
package com.norrovio.lib.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.norrovio.lib.R;
import com.norrovio.lib.push.inapp.builder.InAppContentBuilder;
import com.norrovio.lib.push.inapp.builder.InAppStructureBuilder;
import com.norrovio.lib.push.inapp.content.CloseButton;
import com.norrovio.lib.push.inapp.content.InAppContent;
import com.norrovio.lib.push.inapp.content.InAppResponse;
import com.norrovio.lib.push.inapp.content.InAppStructure;
import com.norrovio.model.consent.DefaultConsentType;
import com.google.android.gms.common.util.BiConsumer;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Set;

abstract class ShowPopupActivity extends Activity {

    protected Gson gson = new Gson();

    protected void setupPopupView(Bundle extras, String inAppJsonValue,
                                  BiConsumer<Context, CloseButton> closeButtonAction) {
        // Non-consent popups use this overload, which passes an empty set so the button builder
        // gets no default types.
        setupPopupView(extras, inAppJsonValue, closeButtonAction, Collections.<DefaultConsentType>emptySet());
    }

    protected void setupPopupView(Bundle extras, String inAppJsonValue,
                                  BiConsumer<Context, CloseButton> closeButtonAction,
                                  Set<DefaultConsentType> defaultTypes) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.am_inapp_advanced);
        final View inAppView = findViewById(R.id.constraintBackground);
        inAppView.setVisibility(View.INVISIBLE);
        // If the string is null, gson returns null and the next line throws, so a caller such as
        // ShowConsentFormActivity relies on its own catch.
        InAppResponse inAppResponse = gson.fromJson(inAppJsonValue, InAppResponse.class);
        InAppStructure inAppStructure = inAppResponse.getStructure();
        // constraintBackground must be a FrameLayout in this layout, or this throws ClassCastException.
        new InAppStructureBuilder(findViewById(R.id.constraintBackground))
                .withFormat(inAppStructure.getFormat())
                .withPosition(inAppStructure.getPosition())
                .withColor(inAppStructure.getMessageColor())
                .withRadius(inAppStructure.getMessageShape())
                .withButtons(inAppStructure.getButton())
                .withTransparent(inAppStructure.getTransparent()).build();
        // Content is built after the structure, from the same parsed response.
        InAppContent inAppContent = inAppResponse.getContent();
        new InAppContentBuilder(
                this,
                findViewById(R.id.mainLayout))
                .withCloseButton(inAppContent.getCloseButton())
                .withCloseButtonAction(inAppContent.getCloseButton(), getApplicationContext(), closeButtonAction)
                .withTitle(inAppContent.getTitle()).withDescription(inAppContent.getDescription())
                .withButtons(inAppResponse.getButtonsOption(),
                        inAppStructure.getButton(), extras, getApplicationContext(), defaultTypes)
                .withPicture(inAppContent.getPictureLink());
    }

}
