/*
 * Acts as the app-facing entry point of a monitoring client. It gates event, location,
 * custom-event and user-property recording on a stored monitoring agreement, builds requests from
 * AmAppConfig and values held by PreferencesGateway, and hands them to async tasks, mostly on
 * AmExecutor.Wrapper.executor. initLibrary must run first: it validates the config, registers the
 * lifecycle listener and starts periodic tasks before returning an instance. Start-type events set
 * the shared startTime that the next end event subtracts to get an active duration. End events
 * store the time that later decides whether a launch event is emitted. Email, phone and
 * registration id sync skip values already marked as stored on the server.
 */
package com.norrovio.lib;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norrovio.db.InAppNotification;
import com.norrovio.db.InAppNotificationDao;
import com.norrovio.db.user.properties.SyncUserProperties;
import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.fcm.SendRegIdAsyncTask;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.PushHistoryRecord;
import com.norrovio.lib.helper.PushHistoryResponse;
import com.norrovio.lib.helper.SendJsonAsyncTask;
import com.norrovio.lib.helper.SendJsonObjectAsyncTask;
import com.norrovio.lib.helper.SendUserPropertiesAsyncTask;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.SyncTools;
import com.norrovio.lib.periodic.InAppHandler;
import com.norrovio.lib.periodic.PeriodicSyncTrigger;
import com.norrovio.lib.periodic.PeriodicTasksExecutor;
import com.norrovio.lib.push.PushCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.CustomEvent;
import com.norrovio.model.Event;
import com.norrovio.model.JsonConventer;
import com.norrovio.model.PropertyType;
import com.norrovio.model.RegistrationId;
import com.norrovio.model.ResponseStatus;
import com.norrovio.model.StepInfo;
import com.norrovio.model.UserProperties;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class AmMonitor implements AmMonitoring {

    /**
     * Read in every request builder for the endpoint, vendor id and application id, and by the
     * launch check for its time frame.
     */
    private AmAppConfig appConfig;
    private static final String LIBRARY_VERSION = "3.9.4";
    /**
     * One static worker shared by all instances, so expired in-app cleanups queued by repeated
     * initLibrary calls run one after another, in submission order.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private Context context;
    private PreferencesGateway preferencesGateway;
    private UserPropertiesContact userPropertiesContact;
    /**
     * Wall-clock millis of the latest LAUNCH, START or CLICKED event recorded by this instance;
     * eventEnded subtracts it from the current time to report the active duration.
     */
    private long startTime;

    /**
     * This is private constructor that creates instance of AmMonitor class. In order to do that
     * it requires two parameters.
     * @param context - Context of application
     * @param appConfig - AmAppConfig object, description of configuration in {@link AmAppConfig}
     */
    private AmMonitor(Context context, AmAppConfig appConfig) {
        this.context = context;
        this.preferencesGateway = new PreferencesGateway(context);
        this.appConfig = appConfig;
        this.userPropertiesContact = new UserPropertiesContact(context);
    }

    /**
     * This method creates instance of AmMonitor class, reads and validates its configuration
     * and starts periodic tasks
     * @param context - Context of application
     * @return New instance of Norrovio Monitoring Library
     */
    public static AmMonitor initLibrary(Context context) throws NotFoundRequiredPropertiesException {

        Log.d("NorroVio", "Library version: " + LIBRARY_VERSION);

        // Queued before the config is checked, so the expired in-app cleanup runs even when
        // checkRequiredProperties then throws.
        clearOldInApps(context);

        AmAppConfig appConfig = new AmAppConfig(context);
        // Throws NotFoundRequiredPropertiesException on a missing property, in which case the
        // lifecycle listener is not registered, periodic tasks don't start and no instance is
        // returned.
        appConfig.checkRequiredProperties();

        // The cast requires the application context to be an Application.
        ActivityLifecycleListener.register((Application) context.getApplicationContext());

        PeriodicTasksExecutor.getInstance().executePeriodicTasks(context, appConfig);

        return new AmMonitor(context, appConfig);
    }

    /**
     * This method records a click event
     */
    @Override
    public void clicked(String eventName, AmProperties properties) {
        // Clicks share the start path but use the CLICKED type and skip the launch check, so a
        // click never emits a LAUNCH event; it still resets startTime.
        eventStarted(eventName, properties, Event.EventType.CLICKED);
    }

    /**
     * This method records a start event, preceded by a launch event when the launch time frame has passed
     */
    @Override
    public void eventStarted(String eventName, AmProperties properties) {
        // Runs before the START event, so when a launch is due the LAUNCH event is queued first,
        // with the same name and properties.
        applicationLaunchCheck(eventName, properties);
        eventStarted(eventName, properties, Event.EventType.START);
    }

    /**
     * This method records an end event and triggers synchronization
     */
    @Override
    public void eventEnded(String eventName, AmProperties properties) {
        // As for start events, nothing is recorded or synced without the monitoring agreement.
        if (preferencesGateway.getMonitoringAgreement()) {
            // The time of this end event is what applicationLaunchCheck later reads as the last
            // app start, so the launch time frame is measured from the most recent end event.
            setLastAppStarted();
            this.eventEnded(eventName, properties, Event.EventType.END);
            // Sync is triggered only after the END event has been queued.
            PeriodicSyncTrigger.getInstance(context).triggerSync();
        }
    }

    /**
     * This method stores email, if it differs from previously one or is not yet on the server, and synchronizes it
     */
    @Override
    public void syncEmail(String email) {
        Log.d("NorroVio", "Sync email action triggered");
        // Example: stored email a@x with the flag true, called with a@x, is skipped; called with
        // b@x, or with a@x while the flag is false, it is stored and sent.
        boolean emailNotSynchronized = 
                !alreadySynchronized(email, preferencesGateway.getEmail(), preferencesGateway.isEmailStoredOnServer());

        if (emailNotSynchronized) {
            // Clearing the flag before storing the new value keeps the new email from inheriting
            // the previous email's stored-on-server state.
            preferencesGateway.storeIsEmailStoredOnServer(false);
            preferencesGateway.setEmail(email);
            try {
                // The send happens only if a uuid is stored and the device is online; unlike event
                // recording, no monitoring agreement check applies.
                sendEmailToBackend(email);
            } catch (Exception e) {
                Log.e("NorroVio", "Failed to sync email");
            }

        }
    }

    /**
     * This method stores msisdn (phone number), if it differs from previously one or is not yet on the server, and synchronizes it
     */
    @Override
    public void syncMsisdn(String msisdn) {
        Log.d("NorroVio", "Sync phone number action triggered");
        boolean phoneNotSynchronized = 
            !alreadySynchronized(msisdn, preferencesGateway.getPhone(), preferencesGateway.isPhoneStoredOnServer());

        if (phoneNotSynchronized) {
            // Same order as for email: the flag is cleared before the new number is stored, so the
            // number can't inherit the old number's stored-on-server state.
            preferencesGateway.storeIsPhoneStoredOnServer(false);
            preferencesGateway.setPhone(msisdn);
            try {
                sendMsisdnToBackend(msisdn);
            } catch (Exception e) {
                Log.e("NorroVio", "Failed to sync phone number");
            }

        }
    }

    /**
     * This method sends current location (latitude and longitude) of a device
     */
    @Override
    public void sendLocation(String latitude, String longitude) {
        try {
            // Nothing is sent without the monitoring agreement and a stored uuid; an IOException
            // from building or sending is only logged.
            sendPositionToBackend(latitude, longitude);
        } catch (IOException e) {
            Log.e("NorroVio", "Failed to send gps position", e);
        }
    }

    /**
     * This method sends custom event with additional properties.
     *
     * @param eventName  Event name
     * @param properties Additional properties associated with the event
     */
    @Override
    public void eventCustom(String eventName, AmProperties properties) {
        // Recorded only with the monitoring agreement; properties are copied without their types.
        sendCustomEventToBackend(eventName, properties);
    }

    /**
     * This is util method which wraps extras of norrovio notification
     *
     * @param extras Bundle of extras data sent with norrovio push notification
     * @return AmExtras object wrapping the given extras
     */
    @Override
    public AmExtras getAmExtras(Bundle extras) {
        return new AmExtras(extras);
    }

    /**
     * Rejects empty ids and skips an id already stored with its flag set. Otherwise it stores the
     * id locally and sends it only when a uuid exists. A missing uuid or a failure leaves the flag
     * false, so a later call with the same id is not skipped.
     */
    @Override
    public void sendRegId(String regId) {

        if (regIdEmpty(regId)) {
            return;
        }
        String storedRegId = preferencesGateway.getRegistrationId();
        boolean regIdStoredOnServer = preferencesGateway.isRegIdStoredOnServer();
        if (alreadySynchronized(regId, storedRegId, regIdStoredOnServer)) {
            return;
        }

        // Stored before the uuid check, so getFCMToken returns the new id even when it can't be
        // sent yet.
        preferencesGateway.storeRegistrationId(regId);

        if (uuidEmpty(preferencesGateway.getAmUuid())) {
            return;
        }

        Log.d("NorroVio", "Send registrationId");

        try {
            List<Pair> pairs = new ArrayList<>();
            RegistrationId registrationId = new RegistrationId(regId, appConfig.getVendorId(), preferencesGateway.getAmUuid(),
                appConfig.getApplicationId());

            // The request carries a single "data" pair holding the registration id JSON, built
            // with the vendor id, uuid and application id.
            pairs.add(new Pair("data", registrationId.toJson()));

            new SendRegIdAsyncTask(preferencesGateway)
                    .executeOnExecutor(AmExecutor.Wrapper.executor, buildRequestRegId(pairs));

        } catch (Exception e) {
            // Any failure while building or queueing the request marks the id as not stored, so
            // the next call with the same id is not skipped.
            preferencesGateway.storeIsRegIdStoredOnServer(false);
            Log.e("NorroVio", "Error on sending Registration Id", e);
        }
    }

    /**
     * Returns true, after logging an error, whenever StringTools.hasLength rejects the id.
     */
    private boolean regIdEmpty(String regId) {
        if (!StringTools.hasLength(regId)) {
            Log.e("NorroVio", "Trying to send empty regId");
            return true;
        }
        return false;
    }

    /**
     * Besides reporting an empty uuid, it clears the regId stored flag, so the id stays eligible
     * for sending once a uuid is available.
     */
    private boolean uuidEmpty(String uuid) {
        if (!StringTools.hasLength(uuid)) {
            preferencesGateway.storeIsRegIdStoredOnServer(false);
            Log.i("NorroVio", "Trying to send empty uuid in regId");
            return true;
        }
        return false;
    }

    /**
     * Shared by the registration id, email and phone checks: value must be non-null, while
     * storedValue may be null and then never matches.
     */
    private boolean alreadySynchronized(String value, String storedValue, boolean storedOnServer) {
        // Example: value "abc", stored "abc" with the flag true, gives true; stored "abc" with the
        // flag false, or stored null, gives false.
        if (value.equals(storedValue) && storedOnServer) {
            Log.i("NorroVio", "Value: " + value + " is already stored on server");
            return true;
        }
        return false;
    }

    private Request buildRequestRegId(List<Pair> pairs) throws MalformedURLException {
        return new Request("POST", this.appConfig.getEndpoint() + "/tracking/regIdSync.json",
            "", Request.RequestType.ID_SYNC, pairs);
    }

    private void applicationLaunchCheck(String eventName, AmProperties properties) {
        long lastAppStarted = preferencesGateway.getLastAppStarted();
        // Launch time is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms. The 60L keeps the
        // product in long arithmetic.
        long timeFrameInMillis = this.appConfig.getLaunchTime() * 60L * 1000;

        // Whether a LAUNCH event is recorded depends on SyncTools comparing the last stored
        // end-event time with this window.
        boolean newLaunchEvent = SyncTools.shouldBeSynced(lastAppStarted, timeFrameInMillis);
        if (newLaunchEvent) {
            // Goes through the same monitoring agreement gate as every start-like event.
            eventStarted(eventName, properties, Event.EventType.LAUNCH);
        }
    }

    private void eventStarted(String moduleId, AmProperties properties, Event.EventType eventType) {
        if (preferencesGateway.getMonitoringAgreement()) {

            // Reset for every start-like type, including LAUNCH and CLICKED, so the next end
            // measures from the latest of them.
            startTime = System.currentTimeMillis();

            // Advances the stored step state for this module; the returned step and previous
            // module id go into the event.
            StepInfo stepInfo = preferencesGateway.getAndUpdateStepInfo(moduleId, eventType, appConfig);

            // The timestamp is read again after the step update, and the duration is zero for
            // start-like events.
            Event event = new Event(moduleId, TimeZone.getDefault().getID(), System.currentTimeMillis(), 0L,
                properties.getPropertiesCopyWithoutType(), eventType, stepInfo.getStep(), stepInfo.getPreviousModuleId());

            // Sync is queued on AmExecutor's executor, not run on the calling thread.
            new SyncEvent(this.context, event).executeOnExecutor(AmExecutor.Wrapper.executor);
            Log.d("NorroVio", "Processed event " + event);
        }
    }

    /**
     * The monitoring agreement is checked by the public eventEnded before this runs.
     */
    private void eventEnded(String moduleId, AmProperties properties, Event.EventType eventType) {
        // End events carry the active duration, step 0 and an empty previous module id. Example:
        // startTime 10,000 and now 13,500 give 3,500 ms.
        Event event = new Event(moduleId, TimeZone.getDefault().getID(), System.currentTimeMillis(), getActiveMillis(),
            properties.getPropertiesCopyWithoutType(), eventType, 0, "");

        new SyncEvent(this.context, event).executeOnExecutor(AmExecutor.Wrapper.executor);

        // The last activity time is touched only after the END event has been queued.
        preferencesGateway.touchLastActivityTime();
        Log.d("NorroVio", "Processed event " + event);

    }

    private long getActiveMillis() {
        return System.currentTimeMillis() - startTime;
    }

    private void setLastAppStarted() {
        preferencesGateway.setLastAppStarted(String.valueOf(System.currentTimeMillis()));
    }

    private void sendEmailToBackend(String lastSyncedEmailValue) throws MalformedURLException, ExecutionException,
        InterruptedException, JSONException {

        String amUuid = preferencesGateway.getAmUuid();

        // Skipped without a uuid or a network connection; with no agreement check, the email is
        // sent even while monitoring is off.
        if (StringTools.hasLength(amUuid) && SyncTools.isOnline(context)) {
            new SendJsonAsyncTask(preferencesGateway)
                .executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(
                    this.appConfig.getEndpoint() + "/tracking/emailAddressSync.json", JsonConventer
                    .getEmailSyncJsonObject(this.appConfig.getApplicationId(), amUuid, lastSyncedEmailValue,
                        this.appConfig.getVendorId()).toString()));
        }
    }

    private void sendMsisdnToBackend(String lastSyncedMsisdnValue) throws MalformedURLException, ExecutionException,
        InterruptedException, JSONException {

        String amUuid = preferencesGateway.getAmUuid();

        if (StringTools.hasLength(amUuid) && SyncTools.isOnline(context)) {
            new SendJsonAsyncTask(preferencesGateway)
                .executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(
                    this.appConfig.getEndpoint() + "/tracking/msisdnSync.json", JsonConventer
                    .getPhoneSyncJsonObject(this.appConfig.getApplicationId(), amUuid, lastSyncedMsisdnValue,
                        this.appConfig.getVendorId()).toString()));
        }
    }

    /**
     * Each property is compared with the locally stored copy. Unknown keys are queued through
     * SyncUserProperties. A changed value or type clears the sent flag and persists the new value.
     * Unchanged entries are left alone. Example: stored "plan"="basic" and new "plan"="pro" are
     * marked unsent and updated.
     */
    @Override
    public void sendUserProperties(AmProperties properties) {
        if (preferencesGateway.getMonitoringAgreement() && properties != null) {
            Map<String, PropertyType> propertiesToSend = properties.getPropertiesCopy();

            for (Map.Entry<String, PropertyType> entry : propertiesToSend.entrySet()) {
                UserProperties userProperty = userPropertiesContact.getUserProperty(entry.getKey());
                if (userProperty == null) {
                    UserProperties userPropertyToBeSent = new UserProperties(entry.getKey(),
                        entry.getValue().getProperty(), entry.getValue().getType().toString());
                    // SyncUserProperties is started with execute() rather than on AmExecutor's
                    // executor.
                    new SyncUserProperties(this.context, userPropertyToBeSent).execute();
                } else {
                    if (!userProperty.getValue().equals(propertiesToSend.get(entry.getKey()).getProperty())
                            || !userProperty
                            .getType().equals(propertiesToSend.get(entry.getKey()).getType().toString())) {
                        // Clearing the send flag marks the changed property as not yet sent before
                        // the new type and value are persisted.
                        userProperty.setSend(false);
                        userProperty.setType(propertiesToSend.get(entry.getKey()).getType().toString());
                        userProperty.setValue(propertiesToSend.get(entry.getKey()).getProperty());
                        userPropertiesContact.persist(userProperty);
                    }
                }
            }
            // Runs after the loop even when no property changed.
            new SendUserPropertiesAsyncTask(this.context).executeOnExecutor(AmExecutor.Wrapper.executor);
        }
    }

    private void sendPositionToBackend(String lat, String lon) throws IOException {
        if (preferencesGateway.getMonitoringAgreement() && StringTools.hasLength(preferencesGateway.getAmUuid())) {

            List<Pair> requestParams = JsonConventer.prepareGpsPositionParams(lat, lon, preferencesGateway);

            // The location goes as query parameters of a GET, with EmptyCallback passed as the
            // response handler.
            AmNetUtils.asyncGet(new Request("GET", this.appConfig.getEndpoint()
                + "/tracking/recordLocation.json", null, Request.RequestType.RECORD_LOCATION,
                requestParams), new EmptyCallback());
        }
    }

    private void sendCustomEventToBackend(String eventName, AmProperties properties) {
        if (preferencesGateway.getMonitoringAgreement()) {
            CustomEvent event = new CustomEvent(System.currentTimeMillis(),
                properties.getPropertiesCopyWithoutType(), eventName, TimeZone.getDefault().getID());

            // Custom events are started with execute() instead of on AmExecutor's executor.
            new SyncCustomEvent(this.context, event).execute();
            Log.d("NorroVio", "Processed event " + event);
        }
    }

    /**
     * Entry point for push actions when no instance is at hand. A new thread builds one through
     * initLibrary, so each call also repeats its cleanup, listener registration and periodic task
     * start.
     */
    public static void sendGcmActionCallbackAsync(final Context applicationContext,
                                                  final PushCallbackDto pushCallbackDto, final PushCallback actionType,
                                                  final Event.EventType eventType, final String actionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendGcmActionCallback(applicationContext, pushCallbackDto, actionType, eventType, actionId);
            }
        }).start();
    }

    private static void sendGcmActionCallback(Context context, PushCallbackDto pushCallbackDto,
                                              PushCallback actionType, Event.EventType eventType, String actionId) {
        try {
            // Runs on the worker thread, where a missing config property is only logged and no
            // callback is sent.
            AmMonitor amMonitor = AmMonitor.initLibrary(context);
            amMonitor.pushCallback(pushCallbackDto, actionType, eventType, actionId);
        } catch (NotFoundRequiredPropertiesException e) {
            Log.e("NorroVio", "Not found required properties, check if library is correctly configured");
        }
    }

    private void pushCallback(PushCallbackDto pushCallbackDto, PushCallback actionType, Event.EventType eventType,
                              String actionId) {
        String amUuid = preferencesGateway.getAmUuid();
        // Only a null uuid stops the callback; no monitoring agreement check applies here.
        if (amUuid == null) {
            return;
        }

        // cid, mid and pushId come from the push payload; actionType is the enum constant's name.
        Map<String, String> params = new HashMap<>();
        params.put("cid", pushCallbackDto.getConversationId());
        params.put("mid", pushCallbackDto.getMessageId());
        params.put("pushId", pushCallbackDto.getPushId());
        params.put("actionId", actionId);
        params.put("actionType", actionType.name());
        // Uses the application id as the event's module id, with zero duration and step 0.
        Event event = new Event(this.appConfig.getApplicationId(), TimeZone.getDefault().getID(), System.currentTimeMillis(), 0L, params,
            eventType, 0, "");
        new SyncEvent(this.context, event).executeOnExecutor(AmExecutor.Wrapper.executor);
        // Sync is triggered right after the event is queued.
        PeriodicSyncTrigger.getInstance(context).triggerSync();
    }

    /***
     * Method responsible for storing user opt-in agreement flag and sending it to the server
     * @param consents - agreement flag
     */
    @Override
    public void syncMonitoringAgreement(boolean consents) {
        // Stored locally first, so the recording gates follow the new choice even if the send
        // below fails.
        preferencesGateway.setMonitoring(consents);
        try {
            sendMonitoringAgreementToBackend(consents);
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to sync flag", e);
        }
    }

    private void sendMonitoringAgreementToBackend(boolean consents)
        throws JSONException, MalformedURLException {
        String amUuid = preferencesGateway.getAmUuid();
        // Sent even when no uuid is stored, in which case amUuid is passed on as returned.
        new SendJsonAsyncTask(preferencesGateway)
            .executeOnExecutor(AmExecutor.Wrapper.executor,
                new JsonRequest(this.appConfig.getEndpoint() + "/api/contact/updateMonitoredStatus.json",
                    JsonConventer
                        .getAgreementSyncJsonObject(this.appConfig.getApplicationId(), amUuid, consents,
                            this.appConfig.getVendorId()).toString()));
    }

    /**
     * Method responsible for showing in-app notifications stored in database
     *
     * @param context of application
     */
    @Override
    public void presentNotificationsFromQueue(Context context) {
        Log.d("NorroVio", "Show inapp from queue after application start");

        // Records appWasRestarted as "false" in LocalCache before InAppHandler handles the queued
        // in-apps.
        LocalCache.getInstance().save("appWasRestarted", "false");

        new InAppHandler(context).handleInApp();
    }

    /**
     * Method used to display in-app messages list in your application
     *
     * @return list of push history records - list can be empty when there is no content to show
     */
    @Override
    public List<PushHistoryRecord> getPushHistory() {
        //1. assemble payload
        //2. execute request
        //3. parse json to pushHistory
        //4. return pushHistory

        String vendorId = this.appConfig.getVendorId();
        String applicationId = this.appConfig.getApplicationId();
        String amUuid = preferencesGateway.getAmUuid();

        SendJsonObjectAsyncTask<PushHistoryResponse> sendJsonObjectAsyncTask =
                new SendJsonObjectAsyncTask<>(PushHistoryResponse.class);
        try {
            // get() blocks the calling thread until the request task finishes.
            PushHistoryResponse pushHistoryResponse = sendJsonObjectAsyncTask
                    .executeOnExecutor(AmExecutor.Wrapper.executor, new JsonRequest(
                            this.appConfig.getEndpoint() +
                                    "/api/push/history.json",
                            JsonConventer.getPushHistory(vendorId, applicationId, amUuid).toString()))
                    .get();
            // A null response, a status other than OK, or any exception all yield an empty list,
            // never null.
            if (pushHistoryResponse != null
                    && ResponseStatus.OK.name().equals(pushHistoryResponse.getStatus())) {
                return pushHistoryResponse.getPushHistory();
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to get push history", e);
        }

        return Collections.emptyList();
    }

    /**
     * Method used to resolve the Firebase registration token and send it to the server
     */
    @Override
    public void resolveRegistrationToken() {
        // The token arrives later in the listener; a failed task or a null result is only logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        try {
                            if (!task.isSuccessful()) {
                                Log.w("NorroVio", "ResolveRegistrationToken - GetInstanceId failed", task.getException());
                                return;
                            }
                            if (task.getResult() == null) {
                                Log.w("NorroVio", "ResolveRegistrationToken - GetInstanceId failed - result is empty");
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();

                            // Subscribes to the "global" topic, then hands the token to sendRegId,
                            // which applies its own empty, duplicate and uuid checks.
                            FirebaseMessaging.getInstance().subscribeToTopic("global");
                            sendRegId(token);
                            Log.d("NorroVio", "Token generated " + token);
                        } catch (Exception e) {
                            Log.e("NorroVio", "ResolveRegistrationToken failed", e);
                        }
                    }
                });
    }

    @Override
    public String getFCMToken(){
        // Returns the id stored by sendRegId, which may not yet be on the server.
        return preferencesGateway.getRegistrationId();
    }

    /**
     * Deletes every in-app notification the DAO reports as expired, off the calling thread, on the
     * shared single-thread executor.
     */
    public static void clearOldInApps(Context appContext) {
        Runnable removeOldInAppsRunnable = new Runnable() {
            @Override
            public void run() {
                InAppNotificationDao inAppDao =
                    DatabaseProvider.getInstance(appContext).inAppNotificationDao();

                List<InAppNotification> expiredInApps = inAppDao.getAllExpired();
                // Each expired row is logged and deleted one at a time.
                for (InAppNotification inApp : expiredInApps) {
                    Log.d("NorroVio", "Deleted: " + inApp.toString());
                    inAppDao.deleteInApp(inApp);
                }
                if (expiredInApps.isEmpty()){
                    Log.d("NorroVio", "No expired inApps to remove");
                }
            }
        };

        executorService.execute(removeOldInAppsRunnable);
    }
}
