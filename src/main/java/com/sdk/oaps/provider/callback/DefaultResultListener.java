package com.sdk.oaps.provider.callback;

import android.database.Cursor;

import java.util.Map;

/**
 * Used when the caller gives no listener: the answer is dropped and its cursor closed.
 */
public final class DefaultResultListener implements ResultListener {

    @Override
    public final void onResult(Map params, Cursor cursor) {
        // A null or already closed cursor is left alone, so a repeated close does no harm.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
