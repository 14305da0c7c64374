/*
 * Opens one in-app popup and one consent form as activities and drives them through their visible
 * texts. If no uuid is stored yet, the app first registers with the backend using the manifest's
 * application and vendor ids. The popup is built from an intent carrying the push extras, its
 * texts are printed, and its "X" is clicked. The consent form is requested synchronously, built
 * from the activity the library started on the application, and accepted, after which the
 * backend's /consents/update requests are printed. texts and click share views, a depth-first walk
 * of the window that collects every TextView, buttons included, in child-index order.
 */
package com.norrovio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.ConsentFormViewBuilder;
import com.norrovio.lib.EndpointConnection;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.push.AdvancedPushActionInApp;
import com.norrovio.lib.push.ShowConsentFormActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens one in-app popup and one consent form the way Android would, prints what each screen shows,
 * and accepts the consent form.
 */
public final class ScreensExample {

    /**
     * A bottom popup with a rounded shape and horizontal buttons, showing a title and a
     * description, with two buttons: shop opens a link, later closes.
     */
    private static final String IN_APP = "{\"structure\":{\"format\":\"POPUP\",\"position\":\"BOTTOM\","
            + "\"messageShape\":\"ROUNDED\",\"button\":\"HORIZONTAL\"},\"content\":{\"closeButton\":{\"visible\":true},"
            + "\"title\":\"Spring sale\",\"description\":\"20% off this week\"},\"buttonsOption\":["
            + "{\"id\":\"shop\",\"text\":\"Shop now\",\"action\":\"OPEN_URL\",\"link\":\"https://example.com/sale\"},"
            + "{\"id\":\"later\",\"text\":\"Later\",\"action\":\"CLOSE\"}]}";

    public static void run(Context context, BackendServer backend) throws Exception {
        PreferencesGateway prefs = new PreferencesGateway(context);
        // Registration runs only when no uuid is stored, so after the earlier examples have
        // created one this step is skipped.
        if (prefs.uuidEmpty()) {
            AmAppConfig config = new AmAppConfig(context);
            EndpointConnection.createAndInit(context, config.getApplicationId(), config.getVendorId());
            TestSupport.drain();
        }

        // The extras use the same names as the push data in PushExample: inAppJson, cid, mid and
        // pushId.
        Intent push = new Intent(context, AdvancedPushActionInApp.class).putExtra("inAppJson", IN_APP)
                .putExtra("cid", "c-1").putExtra("mid", "m-2").putExtra("pushId", "p-2");
        Activity inApp = Robolectric.buildActivity(AdvancedPushActionInApp.class, push).setup().get();
        System.out.println("In-app popup shows: " + texts(inApp));
        // "X" is matched as the close button's text; click throws IllegalArgumentException if no
        // view shows exactly that.
        click(inApp, "X");
        System.out.println("In-app closed: " + inApp.isFinishing());

        // async(false) is set before show, and the form is then taken as the next activity started
        // on the application.
        new ConsentFormViewBuilder(prefs, context, "privacy").async(false).show();
        Intent started = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(ShowConsentFormActivity.class, started).setup().get();
        System.out.println("Consent form shows: " + texts(form));
        click(form, "Accept");
        TestSupport.drain();
        System.out.println("Backend received on /consents/update: " + backend.received("/consents/update"));
    }

    /** Texts of the text views and buttons of the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // The walk starts at the decor view, so any text views in the window's decoration are
        // listed along with the content's.
        for (TextView view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Clicks the first text view or button showing exactly text. */
    public static void click(Activity activity, String text) {
        // Matching is exact and case-sensitive, and the first view in depth-first order wins even
        // when several show the same text.
        for (TextView view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("Nothing shows " + text);
    }

    private static List<TextView> views(View view, List<TextView> out) {
        // Button and EditText extend TextView, so they are collected here; a TextView is never
        // searched for children.
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            // Children are visited by index, depth-first, which gives the layout order texts
            // returns.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // The one list is passed down the recursion and returned, so callers get a single flat
        // list.
        return out;
    }
}
