/*
 * Pushes a tracking-monitor config through a ROM update and checks two things: the config is
 * stored word for word, and its uploadPeriod lands in shared preferences. It then checks that a
 * lower version does not replace the stored config.
 */
package com.drarivio.shelper.trafficProtect;

import static org.junit.Assert.assertEquals;

import host.Host;
import host.HostCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class TrafficProtectTrackerTest extends HostCase {
    private static final File CONFIG = new File(Host.APP_DIR, "sys_traffic_protecter_config_list.xml");

    private static String tracking(int version) {
        return "<config><trackMonitor version=\"" + version + "\" switch=\"true\" uploadPeriod=\"3\" /></config>";
    }

    private static String saved() throws Exception {
        return new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void trackingConfigIsSavedOnlyWhenNewer() throws Exception {
        Host.romUpdate(2, tracking(2));
        // The save happens in a started service, which must run before the file is read.
        Host.runStartedServices();
        assertEquals(tracking(2), saved());
        // The default of 1 differs from the pushed 3, so the assertion proves the value was
        // written.
        assertEquals(3, Host.app().getSharedPreferences("traffic_protect_preference_file", 0).getInt("tracking_upload_period", 1));

        Host.romUpdate(1, tracking(1));
        Host.runStartedServices();
        assertEquals(tracking(2), saved());
    }
}
