/*
 * Checked exception whose message names the missing key, e.g. "not containsKey: id", so callers of
 * get must catch or declare it.
 */
package com.sdk.router.exception;

public final class KeyMissingException extends Exception {

    public KeyMissingException() {
        super("not containsKey!");
    }

    public KeyMissingException(String key) {
        super("not containsKey: " + key);
    }
}
