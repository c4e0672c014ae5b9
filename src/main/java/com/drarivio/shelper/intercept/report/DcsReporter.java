package com.drarivio.shelper.intercept.report;

import android.content.Context;

import com.drarivio.shelper.intercept.statistics.SwitchStateUploadThread;

/**
 * Reports the redirect switch state; the upload thread skips a state already reported.
 */
public final class DcsReporter {
    private static DcsReporter instance = null;

    /**
     * The instance is created on first use and reused for every later call.
     */
    public static DcsReporter getInstance() {
        if (instance == null) {
            instance = new DcsReporter();
        }
        return instance;
    }

    /**
     * Each call starts its own thread and returns at once; this method neither orders nor waits
     * for uploads.
     */
    public final void report(Context context, String logTag, String eventId, int state) {
        new SwitchStateUploadThread(context, logTag, eventId, state).start();
    }
}
