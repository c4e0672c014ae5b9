package com.drarivio.shelper.crackdown.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Lazily started shared background thread with one Handler.
 */
public class ColorBgThread extends HandlerThread {
    private static Handler handler;
    private static ColorBgThread instance;

    private ColorBgThread() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
        super("color.bg", 10);
    }

    public static ColorBgThread getInstance() {
        synchronized (ColorBgThread.class) {
            ensureStarted();
            ColorBgThread colorBgThread = instance;
            return colorBgThread;
        }
    }

    public static Handler getHandler() {
        synchronized (ColorBgThread.class) {
            ensureStarted();
            return handler;
        }
    }

    /**
     * Must be called while holding the class lock, as both getters do, so only one thread is ever
     * created.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new ColorBgThread();
            instance.start();
            instance.getLooper().setTraceTag(64);
            handler = new Handler(instance.getLooper());
        }
    }
}
