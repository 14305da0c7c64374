/*
 * Interface of the monitor the app gets from initLibrary. Event calls take a name plus
 * AmProperties, and identity calls take plain strings. The remaining calls cover location, user
 * properties, consent, registration tokens, the in-app queue shown for a given context, push
 * history, and wrapping push extras as AmExtras.
 */
package com.norrovio.lib;

import android.content.Context;
import android.os.Bundle;

import com.norrovio.lib.helper.PushHistoryRecord;

import java.util.List;

/**
 * What the app can ask of the library once initLibrary has returned a monitor.
 */
public interface AmMonitoring {

    void clicked(String eventName, AmProperties properties);

    void eventStarted(String eventName, AmProperties properties);

    void eventEnded(String eventName, AmProperties properties);

    void syncEmail(String email);

    void syncMsisdn(String msisdn);

    void sendLocation(String latitude, String longitude);

    void eventCustom(String eventName, AmProperties properties);

    AmExtras getAmExtras(Bundle extras);

    void sendRegId(String registrationId);

    void sendUserProperties(AmProperties properties);

    void syncMonitoringAgreement(boolean consents);

    void presentNotificationsFromQueue(Context context);

    List<PushHistoryRecord> getPushHistory();

    void resolveRegistrationToken();

    String getFCMToken();
}
