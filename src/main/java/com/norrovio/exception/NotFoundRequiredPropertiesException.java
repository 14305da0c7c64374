package com.norrovio.exception;

/**
 * Thrown when a setting the library cannot work without is missing from the app's manifest.
 */
public class NotFoundRequiredPropertiesException extends Exception {

    public NotFoundRequiredPropertiesException(String message) {
        super(message);
    }
}
