package com.sdk.stat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Map;

/**
 * Entry point of the statistics SDK: each report is built and uploaded on one background thread,
 * in the order reported.
 */
public final class StatisticsReporter {
    private static Handler handler;

    private static Handler getHandler() {
        // Locking on the class means concurrent first reports create only one thread.
        synchronized (StatisticsReporter.class) {
            if (handler == null) {
                // This thread is never quit, so it serves every later report.
                HandlerThread thread = new HandlerThread("stat_upload");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }

    public static void report(Context context, String logTag, String eventId, Map map, boolean uploadNow) {
        // Returns at once. Tasks run one after another in the order they were posted.
        getHandler().post(new EventUploadTask(context, logTag, eventId, map, uploadNow));
    }
}
