/*
 * Checks that a ROM intercept-config push with a higher version is saved to the app's config file
 * and switches the manager's server url. A later push with a lower version leaves both the saved
 * file and the url as they were. The manager is fetched before any push, so the test sees the same
 * instance follow the update.
 */
package com.drarivio.shelper.intercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.HostCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class InterceptConfigUpdateTest extends HostCase {
    private static final File CONFIG_FILE = new File(Host.APP_DIR, "color_intercept_shelper_config.xml");

    private static String savedConfig() throws Exception {
        return new String(Files.readAllBytes(CONFIG_FILE.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newerRusConfigIsWrittenAndNamesTheServerOlderIsSkipped() throws Exception {
        ColorInterceptManager manager = ColorInterceptManager.getInstance(Host.app());
        assertEquals("https://inapi.open.vendor.example", manager.getServerUrl());

        Host.romUpdate(3, Host.interceptConfig(3, "http://redirect.test"));
        // The first push is written off the test thread, so the test waits for a non-empty file
        // before reading it.
        Host.await(() -> CONFIG_FILE.length() > 0);
        assertTrue(savedConfig().contains("<domain district=\"IN\" url=\"http://redirect.test\" />"));
        assertEquals("http://redirect.test", manager.getServerUrl());

        // Version 2 is below the saved 3, so the url stays the one from version 3 and the file
        // still names version 3.
        Host.romUpdate(2, Host.interceptConfig(2, "http://older.test"));
        assertEquals("http://redirect.test", manager.getServerUrl());
        assertTrue(savedConfig().contains("version=\"3\""));
    }
}
