/*
 * Process-wide background HandlerThread created on first use: both accessors take the class lock
 * and call ensureStarted, which builds, starts and wires the thread and its Handler once. Later
 * calls return that same thread and handler.
 */
package com.drarivio.shelper.crackdown.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.Trace;

public class ColorBgThread extends HandlerThread {
    private static Handler handler;
    private static ColorBgThread instance;

    /**
     * Background priority makes work posted here yield CPU to foreground threads.
     */
    private ColorBgThread() {
        super("color.bg", Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static ColorBgThread getInstance() {
        synchronized (ColorBgThread.class) {
            ensureStarted();
            return instance;
        }
    }

    public static Handler getHandler() {
        synchronized (ColorBgThread.class) {
            ensureStarted();
            return handler;
        }
    }

    private static void ensureStarted() {
        if (instance == null) {
            instance = new ColorBgThread();
            instance.start();
            // getLooper() blocks until the started thread has prepared its looper, so start() has
            // to come first; the looper is then tagged for activity-manager tracing.
            instance.getLooper().setTraceTag(Trace.TRACE_TAG_ACTIVITY_MANAGER);
            handler = new Handler(instance.getLooper());
        }
    }
}
