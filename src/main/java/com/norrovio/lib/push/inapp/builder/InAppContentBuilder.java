/*
 * Builds the popup's message inside mainLayout and wires its clicks. Each with-method adds views
 * in call order and returns the builder, and withPicture ends the chain by showing mainLayout's
 * parent. withCloseButton has to run first: withCloseButtonAction only wires a control that
 * withCloseButton made, and the picture is inserted right under that control. An option tap either
 * reports a push callback or records a consent decision, then finishes the activity.
 */
package com.norrovio.lib.push.inapp.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.BiConsumer;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.consent.ContactConsentUpdater;
import com.norrovio.lib.push.PushCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.lib.push.inapp.components.ButtonAction;
import com.norrovio.lib.push.inapp.content.ButtonOption;
import com.norrovio.lib.push.inapp.content.CloseButton;
import com.norrovio.model.Event;
import com.norrovio.model.consent.DefaultConsentType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

/**
 * Fills the popup's message (mainLayout) from the in-app content. The container around it stays
 * hidden until withPicture, called last, has the content in place.
 */
public class InAppContentBuilder {

    private final Activity activity;
    private final LinearLayout mainLayout;
    /**
     * Null until withCloseButton adds a visible control; withCloseButtonAction and withPicture
     * both check it.
     */
    private Button closeView;

    /**
     * mainLayout must already sit inside its container, because showContainer casts its parent to
     * a View and makes it visible.
     */
    public InAppContentBuilder(Activity activity, LinearLayout mainLayout) {
        this.activity = activity;
        this.mainLayout = mainLayout;
    }

    public InAppContentBuilder withCloseButton(CloseButton closeButton) {
        // A null or invisible close button adds nothing, so a later close action is never wired.
        if (closeButton != null && closeButton.isVisible()) {
            closeView = new Button(activity);
            closeView.setText("X");
            // A missing or unparsable colour falls back to black through parseColor.
            closeView.setTextColor(InAppStructureBuilder.parseColor(closeButton.getColor(), Color.BLACK));
            closeView.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // END gravity pins the X to the trailing edge of mainLayout.
            params.gravity = Gravity.END;
            mainLayout.addView(closeView, params);
        }
        return this;
    }

    /**
     * A click on the close control runs the action, then finishes the activity.
     */
    public InAppContentBuilder withCloseButtonAction(CloseButton closeButton, Context context,
                                                     BiConsumer<Context, CloseButton> action) {
        if (closeView != null) {
            // action may be null, and the activity still finishes; when there is an action, it
            // runs before the finish.
            closeView.setOnClickListener(v -> {
                if (action != null) {
                    action.accept(context, closeButton);
                }
                activity.finish();
            });
        }
        return this;
    }

    public InAppContentBuilder withTitle(String title) {
        return addText(title, 20, Typeface.BOLD);
    }

    public InAppContentBuilder withDescription(String description) {
        return addText(description, 16, Typeface.NORMAL);
    }

    /**
     * A consent form (extras hold "formSimpleId") sends an ACCEPT or DECLINE decision and stores its
     * default consents; an in-app sends a CLICKED push callback with the button's id. OPEN_URL opens
     * the link; every button but a consent form's OPEN_URL then finishes the activity.
     */
    public InAppContentBuilder withButtons(List<ButtonOption> options, String structureButton, Bundle extras,
                                           Context context, Set<DefaultConsentType> defaultTypes) {
        if (options == null || options.isEmpty()) {
            return this;
        }
        // Any value other than HORIZONTAL, null included, lays the buttons out in a column.
        boolean horizontal = "HORIZONTAL".equals(structureButton);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // No extras, or no formSimpleId key, means an ordinary in-app rather than a consent form.
        String formSimpleId = extras == null ? null : extras.getString("formSimpleId");
        for (ButtonOption option : options) {
            Button button = new Button(activity);
            button.setText(option.getText());
            button.setTextColor(InAppStructureBuilder.parseColor(option.getTextColor(), Color.WHITE));
            button.setBackgroundColor(InAppStructureBuilder.parseColor(option.getColor(), Color.DKGRAY));
            button.setOnClickListener(v -> onOptionClicked(option, formSimpleId, extras, context, defaultTypes));
            // Side by side, each button gets width 0 and weight 1, so three buttons get a third of
            // the row each; stacked, each spans the full width.
            row.addView(button, new LinearLayout.LayoutParams(
                    horizontal ? 0 : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    horizontal ? 1 : 0));
        }
        mainLayout.addView(row);
        return this;
    }

    private void onOptionClicked(ButtonOption option, String formSimpleId, Bundle extras, Context context,
                                 Set<DefaultConsentType> defaultTypes) {
        ButtonAction action = option.getAction();
        // An OPEN_URL option without a link opens nothing but still goes on to the reporting
        // below.
        if (action == ButtonAction.OPEN_URL && StringTools.hasLength(option.getLink())) {
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(option.getLink()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // For an in-app, every action, CLOSE and OPEN_URL included, sends a CLICKED callback with
        // the option id and then finishes.
        if (formSimpleId == null) {
            AmMonitor.sendGcmActionCallbackAsync(context, new PushCallbackDto(extras), PushCallback.CLICKED,
                    Event.EventType.PUSH_CALLBACK, option.getId());
        } else if (action == ButtonAction.ACCEPT || action == ButtonAction.DECLINE) {
            // The decision goes out by its enum name, ACCEPT or DECLINE, and the form's default
            // types are stored as granted only for ACCEPT.
            new ContactConsentUpdater(context).execute(formSimpleId, action.name());
            new PreferencesGateway(context).updateDefaultConsents(defaultTypes, action == ButtonAction.ACCEPT);
        } else if (action == ButtonAction.OPEN_URL) {
            // A consent form stays open after showing its link, until the contact decides.
            return;
        }
        // A consent form's CLOSE option reaches here without sending any decision, so it only
        // closes the popup.
        activity.finish();
    }

    /**
     * Downloads the picture on the library's thread and puts it under the close control; the
     * container is shown then, or at once when there is no picture.
     */
    public void withPicture(String link) {
        // With no picture to fetch, the container is shown at once.
        if (StringTools.isEmpty(link)) {
            showContainer();
            return;
        }
        // The download runs off the UI thread, where Android forbids network calls.
        AmExecutor.Wrapper.executor.execute(() -> {
            Bitmap bitmap = download(link);
            activity.runOnUiThread(() -> {
                // A failed download yields null, and the popup is then shown without a picture.
                if (bitmap != null) {
                    ImageView image = new ImageView(activity);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    // Index 1 puts the picture right after the X, for example X, picture, title;
                    // without a close control the picture goes first.
                    mainLayout.addView(image, closeView == null ? 0 : 1);
                }
                showContainer();
            });
        });
    }

    private static Bitmap download(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            // Connect and read each time out after 10 seconds; a timeout lands in the catch and
            // returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not a decodable image, which the
                // caller treats like a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e("NorroVio", "Cannot download in-app picture " + link, e);
            return null;
        }
    }

    /**
     * setTextSize reads the size in sp, and setTypeface with a null face applies only the style to
     * the default font; null or empty text adds no view.
     */
    private InAppContentBuilder addText(String text, int sizeSp, int style) {
        if (StringTools.hasLength(text)) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextSize(sizeSp);
            view.setTypeface(null, style);
            view.setTextColor(Color.BLACK);
            mainLayout.addView(view);
        }
        return this;
    }

    /**
     * Called exactly once per withPicture call, either directly or from the UI-thread callback.
     */
    private void showContainer() {
        ((View) mainLayout.getParent()).setVisibility(View.VISIBLE);
    }
}
