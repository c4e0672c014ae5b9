/*
 * Defers one custom statistics upload. The constructor captures the context, tag, event id, map
 * and uploadNow flag. run converts the map to JSON text with JumpRouter.toJson and passes a
 * CustomEvent built from these values to EventUploader.upload.
 */
package com.sdk.stat;

import android.content.Context;

import com.sdk.oaps.core.router.local.common.util.JumpRouter;
import com.sdk.stat.event.CustomEvent;
import com.sdk.stat.upload.EventUploader;

import java.util.Map;

final class EventUploadTask implements Runnable {
    private Context context;
    private String eventId;
    private Map map;
    private String tag;
    private boolean uploadNow;

    EventUploadTask(Context context, String tag, String eventId, Map map, boolean uploadNow) {
        this.context = context;
        this.tag = tag;
        this.eventId = eventId;
        this.map = map;
        this.uploadNow = uploadNow;
    }

    @Override
    public final void run() {
        // The map is serialized only when run executes, so changes made to it after construction
        // show up in the upload.
        EventUploader.upload(this.context, new CustomEvent(this.tag, this.eventId, JumpRouter.toJson(this.map).toString(), this.uploadNow));
    }
}
