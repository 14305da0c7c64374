/*
 * Builds the popup from the JSON string in its extras. A close tap sends a closed push callback
 * with the extras. The in-app on-screen flag follows the activity's start and destruction.
 */
package com.norrovio.lib.push;

import android.os.Bundle;
import android.util.Log;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.periodic.InAppHandler;
import com.norrovio.lib.push.inapp.InAppSingleNotificationState;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;

/** Shows an in-app push (its JSON in extra IN_APP_JSON); when it finishes, the next queued in-app follows. */
public class AdvancedPushActionInApp extends ShowPopupActivity {

    public static final String IN_APP_JSON = "inAppJson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final Bundle extras = getIntent().getExtras();
            // Missing extras make getString throw, and the catch then closes the activity instead
            // of showing an empty popup.
            setupPopupView(extras, extras.getString(IN_APP_JSON), (context, closeButton) ->
                    AmMonitor.sendGcmActionCallbackAsync(context, new PushCallbackDto(extras),
                            PushCallback.CLOSED, Event.EventType.PUSH_CALLBACK, "close"));
        } catch (Exception e) {
            Log.e("NorroVio", "Could not show inapp", e);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set on every start and cleared only in onDestroy, so it stays true while the
        // activity is stopped but not yet destroyed.
        InAppSingleNotificationState.setOnScreen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InAppSingleNotificationState.setOnScreen(false);
        // A destroy without finishing, such as for a configuration change, does not move on to the
        // next in-app, because the activity will be recreated.
        if (isFinishing()) {
            new InAppHandler(getApplicationContext()).handleInApp();
        }
    }
}
