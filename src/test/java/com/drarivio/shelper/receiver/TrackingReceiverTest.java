/*
 * Sends the periodic upload broadcast and checks what the receiver reports. The intercept switch
 * state is reported only when it differs from the last report. Tracking records are read from
 * trackingUpload.txt, grouped by caller with their counts summed, and the file is then deleted.
 * The tracking service is also started twice by hand, to show that each run reports only the file
 * it found.
 */
package com.drarivio.shelper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarivio.shelper.dcs.TrackingDcsIntentService;

import host.Host;
import host.HostCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class TrackingReceiverTest extends HostCase {
    private static final File TRACKING = new File(Host.APP_DIR, "trackingUpload.txt");

    private static void periodBroadcast() throws Exception {
        Host.app().sendBroadcast(new Intent("oppo.intent.action.OPPO_DCS_PERIOD_UPLOAD"));
        Host.settle();
    }

    private static List<String> switchStates() {
        List<String> states = new ArrayList<>();
        // Adds one entry per flow-protection report, so the list grows only when a switch state is
        // sent.
        for (JSONObject map : Host.reports("flow_protection_intercept")) {
            states.add(map.optString("switch_state"));
        }
        return states;
    }

    private static List<String> uploads() {
        List<String> uploads = new ArrayList<>();
        try {
            // getString throws on a missing key, and the JSONException is turned into an assertion
            // failure so that a malformed report fails the test.
            for (JSONObject map : Host.reports("tracking_monitor")) {
                uploads.add(map.getString("callerPkg") + "=" + map.getString("count"));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return uploads;
    }

    /**
     * Builds a seven-field tab-separated record with the caller first and the count sixth.
     */
    private static String line(String caller, String count) {
        return String.join("\t", caller, caller + ".Main", "skipped", "com.callee/.Main", "intent", count, "bundle") + "\n";
    }

    @Test
    public void switchStateIsReportedOnlyWhenItChanges() throws Exception {
        periodBroadcast();
        // The first broadcast reports "0", and the second reports nothing because nothing changed.
        // After the config push the third reports "1", which gives ["0", "1"].
        Host.await(() -> switchStates().size() == 1);
        periodBroadcast();
        Host.romUpdate(2, Host.interceptConfig(2, "http://redirect.test"));
        periodBroadcast();
        Host.await(() -> switchStates().size() == 2);
        assertEquals(List.of("0", "1"), switchStates());
    }

    @Test
    public void trackingRecordsUploadOncePerPeriodMergedWithTheirCount() throws Exception {
        Host.APP_DIR.mkdirs();
        // The two "a" lines of 1 merge to a=2 and "b" keeps its 5; the assertion shows that no
        // line from the two-field one onward is reported.
        Files.write(TRACKING.toPath(), (line("a", "1") + line("a", "1") + line("b", "5") + "short\tline\n"
                + line("c", "x") + line("d", "1")).getBytes(StandardCharsets.UTF_8));

        periodBroadcast();
        Host.runStartedServices();
        Host.await(() -> Host.reports("tracking_monitor").size() == 2);
        assertEquals(List.of("a=2", "b=5"), uploads());
        // The file is deleted once it is read, so the next broadcast finds nothing and starts no
        // service.
        assertFalse(TRACKING.exists());

        periodBroadcast();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aSecondStartOfTheRunningServiceReportsOnlyItsOwnRecords() throws Exception {
        Host.APP_DIR.mkdirs();
        Files.write(TRACKING.toPath(), line("a", "1").getBytes(StandardCharsets.UTF_8));
        // Creating the service by hand and calling startCommand twice on the same instance acts
        // out a second start while the service is running.
        ServiceController<TrackingDcsIntentService> service = Robolectric.buildService(TrackingDcsIntentService.class).create();
        service.startCommand(0, 1);
        // The test waits for the file's deletion as well as for the upload, so that the file
        // written next is a new one.
        Host.await(() -> uploads().size() == 1 && !TRACKING.exists());

        Files.write(TRACKING.toPath(), line("b", "1").getBytes(StandardCharsets.UTF_8));
        service.startCommand(0, 2);
        Host.await(() -> uploads().contains("b=1"));
        // The second run adds only b=1; a=1 is not sent again.
        assertEquals(List.of("a=1", "b=1"), uploads());
    }
}
