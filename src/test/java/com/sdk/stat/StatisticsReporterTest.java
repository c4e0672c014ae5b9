/*
 * Reports one statistics event and checks that it ends as exactly one insert into EventUploader's
 * content uri. The map is stored as JSON, and the tag, type, upload flag, package name and app
 * label each get their own column.
 */
package com.sdk.stat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.sdk.stat.upload.EventUploader;

import host.Host;
import host.HostCase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class StatisticsReporterTest extends HostCase {

    @Test
    public void reportEndsInOneInsertToTheRomStatisticsService() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("total", "1");
        StatisticsReporter.report(Host.app(), "2017101", "intercerpt_dataFlow", map, true);
        // The report is sent off the calling thread, so the test waits until it is recorded before
        // reading the inserts.
        Host.await(() -> !Host.reports("intercerpt_dataFlow").isEmpty());

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(Host.app().getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(EventUploader.CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("{\"total\":\"1\"}", values.getAsString("map"));
        // The tag and uploadNow come from the call's arguments, while type 9 is set by the
        // reporter; the three values are joined so one assertion compares them.
        assertEquals("2017101 9 true", values.getAsString("tag") + " " + values.getAsInteger("type") + " " + values.getAsBoolean("uploadNow"));
        assertEquals("com.drarivio.shelper shelper", values.getAsString("packageName") + " " + values.getAsString("appLabel"));
    }
}
