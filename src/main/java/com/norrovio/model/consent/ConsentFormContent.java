package com.norrovio.model.consent;

import java.util.Set;

/**
 * Reply of /consents/content: the form's default consent types and its popup as in-app JSON text.
 */
public class ConsentFormContent {

    private Set<DefaultConsentType> defaultTypes;
    private String properties;

    public Set<DefaultConsentType> getDefaultTypes() {
        return defaultTypes;
    }

    public String getProperties() {
        return properties;
    }
}
