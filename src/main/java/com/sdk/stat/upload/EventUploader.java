/*
 * Builds one ContentValues row from a CustomEvent, adding the app's code, package name, version
 * name, label and account id read through JumpRouter, and inserts it into the statistics provider.
 * Any exception from the insert is logged and swallowed, so a caller never sees an upload fail and
 * gets no result back.
 */
package com.sdk.stat.upload;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.drarivio.shelper.intercept.util.ColorLogger;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;
import com.sdk.stat.event.CustomEvent;

/**
 * Hands events to the ROM's statistics service through its content provider, one insert each,
 * with this app's identity.
 */
public final class EventUploader {
    public static final Uri CONTENT_URI = Uri.parse("content://com.nearme.statistics.provider/event");

    public static void upload(Context context, CustomEvent event) {
        ContentValues values = new ContentValues();
        // Identity fields are looked up on every upload; nothing is cached in this class.
        values.put("appCode", JumpRouter.getAppCode(context));
        values.put("packageName", JumpRouter.getPackageName(context));
        values.put("versionName", JumpRouter.getVersionName(context));
        values.put("appLabel", JumpRouter.getAppLabel(context));
        values.put("ssoid", JumpRouter.getSsoid(context));
        values.put("type", event.getType());
        values.put("tag", event.getTag());
        values.put("eventID", event.getEventId());
        values.put("map", event.getMap());
        values.put("uploadNow", event.isUploadNow());
        try {
            // Catching Exception also covers a provider that rejects the row, not only one that is
            // absent.
            context.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            // Without the ROM's statistics service the event is dropped.
            ColorLogger.error("NearMeStatistics", "upload failed: " + e);
        }
    }
}
