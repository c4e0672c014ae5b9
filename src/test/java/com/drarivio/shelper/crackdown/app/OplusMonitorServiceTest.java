/*
 * Checks the service's dump after a version 2 ROM config and a locked screen-off: monitoring is
 * on, both registrations are reported, and the config version and black list are printed.
 */
package com.drarivio.shelper.crackdown.app;

import static org.junit.Assert.assertTrue;

import com.drarivio.shelper.crackdown.CrackdownManagerTest;

import host.Host;
import host.HostCase;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OplusMonitorServiceTest extends HostCase {

    @Test
    public void dumpPrintsTheGuardStateAndItsConfig() throws Exception {
        Host.putRomConfig(2, CrackdownManagerTest.lockConfig(2));
        OplusMonitorService service = Robolectric.buildService(OplusMonitorService.class).create().get();
        CrackdownManagerTest.screenOff();

        StringWriter out = new StringWriter();
        // A null descriptor is enough here; the text is read from the auto-flushing writer.
        service.dump(null, new PrintWriter(out, true), new String[0]);
        String dump = out.toString();
        assertTrue(dump, dump.contains("mMonitor = true"));
        assertTrue(dump, dump.contains("mRegistedMonitor = true mRegistedController = true"));
        assertTrue(dump, dump.contains("mVersion = 2"));
        // The black list prints its count, then each package on its own indented line.
        assertTrue(dump, dump.contains("mBlackPkgList: 1\n        com.bad.app"));
    }
}
