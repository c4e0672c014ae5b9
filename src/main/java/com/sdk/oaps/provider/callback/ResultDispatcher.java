package com.sdk.oaps.provider.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.Map;

/**
 * Hands each answer to the wrapped listener on the main thread, whichever thread it came from.
 */
public final class ResultDispatcher implements ResultListener {
    private Handler handler;
    private ResultListener listener;

    public ResultDispatcher(Context context, ResultListener listener) {
        // Uses the context's main looper, so answers reach the listener on the UI thread even when
        // produced elsewhere.
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    @Override
    public final void onResult(Map params, Cursor cursor) {
        // The cursor is delivered later, and the wrapped listener stays responsible for closing
        // it.
        handler.post(() -> listener.onResult(params, cursor));
    }
}
