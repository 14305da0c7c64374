/*
 * Two outcome values, OK and ERROR, and no others.
 */
package com.norrovio.model;

public enum ResponseStatus {
    OK, ERROR
}
