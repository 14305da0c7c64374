/*
 * Null-safe checks of whether a string has at least one character; whitespace counts as a
 * character.
 */
package com.norrovio.lib.helper;

public class StringTools {

    public static boolean hasLength(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return !hasLength(value);
    }
}
