package com.sdk.oaps.provider.callback;

import android.database.Cursor;

import java.util.Map;

/**
 * Receives the provider's answer to a request; the cursor may be null and is the listener's to
 * close.
 */
public interface ResultListener {
    /**
     * Implementations must close a non-null cursor themselves.
     */
    void onResult(Map params, Cursor cursor);
}
