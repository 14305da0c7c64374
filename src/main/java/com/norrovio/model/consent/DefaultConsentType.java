/*
 * Consent kinds that a consent decision applies to as stored defaults.
 */
package com.norrovio.model.consent;

public enum DefaultConsentType {
    ANALYTICS, MARKETING, PERSONALIZATION
}
