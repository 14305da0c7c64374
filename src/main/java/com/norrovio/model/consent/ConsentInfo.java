package com.norrovio.model.consent;

import java.util.List;
import java.util.Set;

/**
 * Reply of /consents/info: forms the contact decided on, default types of the forms it declined.
 */
public class ConsentInfo {

    private List<ShownConsentForm> shownForms;
    private Set<DefaultConsentType> declinedDefaultTypes;

    public List<ShownConsentForm> getShownForms() {
        return shownForms;
    }

    public Set<DefaultConsentType> getDeclinedDefaultTypes() {
        return declinedDefaultTypes;
    }
}
