/*
 * An entry of ConsentInfo's shown forms, identified only by its simpleId.
 */
package com.norrovio.model.consent;

public class ShownConsentForm {

    private String simpleId;

    public String getSimpleId() {
        return simpleId;
    }
}
