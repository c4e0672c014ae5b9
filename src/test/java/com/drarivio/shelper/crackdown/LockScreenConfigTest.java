/*
 * Checks how the guard's config is chosen and saved: with no ROM config put, the service starts on
 * the built-in version 1, and the saved lockscreen_restrict_config shared-prefs file is read back
 * as raw text. ROM updates replace it only when newer: 5 over 1 is taken and saved, 3 after 5 is
 * ignored in memory and on disk.
 */
package com.drarivio.shelper.crackdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivio.shelper.crackdown.app.OplusMonitorService;

import host.Host;
import host.HostCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockScreenConfigTest extends HostCase {

    private static String savedConfig() throws Exception {
        File file = Host.app().getSharedPrefsFile("lockscreen_restrict_config");
        // A missing file reads as the empty string, so the contains checks fail rather than throw.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void assetDefaultFirstThenNewerRusConfigsOnly() throws Exception {
        Robolectric.buildService(OplusMonitorService.class).create();
        CrackdownManager manager = CrackdownManager.getInstance();
        Host.settle();
        assertEquals(1, manager.policy.getConfig().version);
        assertTrue(savedConfig().contains("version=\"1\""));

        Host.romUpdate(5, CrackdownManagerTest.lockConfig(5));
        assertEquals(5, manager.policy.getConfig().version);
        assertTrue(savedConfig().contains("version=\"5\""));
        assertTrue(savedConfig().contains("<pkg name=\"com.bad.app\" />"));

        Host.romUpdate(3, CrackdownManagerTest.lockConfig(3));
        assertEquals(5, manager.policy.getConfig().version);
        assertTrue(savedConfig().contains("version=\"5\""));
    }
}
