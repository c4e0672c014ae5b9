/*
 * Waits for a change notification on one URI, then queries that URI, passes the request parameters
 * and the resulting cursor to a listener, and unregisters itself. Every instance receives its
 * notifications on one shared background HandlerThread.
 */
package com.sdk.oaps.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.sdk.oaps.provider.callback.ResultListener;

import java.util.Map;

public final class CallbackObserver extends ContentObserver {
    private static HandlerThread handlerThread = null;

    private static Handler handler = null;

    private static Object lock = new Object();

    private Context context = null;

    private ResultListener callback = null;

    private Map params = null;

    private Uri uri = null;

    public CallbackObserver(Context context, Map params, ResultListener callback, Uri uri) {
        super(obtainHandler());
        this.context = context;
        this.callback = callback;
        this.params = params;
        this.uri = uri;
    }

    private static Handler obtainHandler() {
        synchronized (lock) {
            // Checked under the lock so concurrent constructors share one thread; a stopped thread
            // is replaced, so a dead looper's handler is never returned.
            if (handlerThread == null || !handlerThread.isAlive()) {
                handlerThread = new HandlerThread("oaps_callback");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            return handler;
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (uri != null) {
            // 调用另一个重载方法
            onChange(selfChange, uri);
        } else if (context != null) {
            // uri为空时直接注销
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // A change on another URI, or with no context, is ignored and the observer stays
        // registered.
        if (uri == null || !uri.equals(this.uri) || context == null) {
            return;
        }

        // 查询provider的结果并回调
        if (callback != null) {
            callback.onResult(params, ProviderClient.queryProvider(context, uri));
        }
        context.getContentResolver().unregisterContentObserver(this);
    }
}
