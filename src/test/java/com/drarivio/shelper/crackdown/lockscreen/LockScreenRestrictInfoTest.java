/*
 * Tests LockScreenRestrictInfo by itself, without the service: CONFIG is parsed with a pull
 * parser, written back with FastXmlSerializer inside a crackdownconfig element, and compared by
 * dump text. It covers how the reader normalizes values and drops bad or duplicate entries, and
 * how the match rules use package and class names.
 */
package com.drarivio.shelper.crackdown.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.util.Xml;

import com.android.internal.util.FastXmlSerializer;
import com.drarivio.shelper.crackdown.dcs.ReportInfo;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenRestrictInfoTest {
    /**
     * CONFIG holds deliberate faults: a non-numeric policy, enforce in capitals, a duplicated skip
     * package, an unknown bogus tag with a nested pkg, an overlay entry with a non-numeric policy
     * and an encrypt entry without notice.
     */
    private static final String CONFIG = "<crackdownconfig>"
            + "<base version=\"7\" support=\"true\" supportBlack=\"true\" policy=\"x\" enforce=\"TRUE\" />"
            + "<skip-list><pkg name=\"a.skip\" /><pkg name=\"a.skip\" /><cpn name=\"b.Skip\" /><bogus><pkg name=\"lost\" /></bogus></skip-list>"
            + "<black-list><cpn name=\"c.Black\" /></black-list>"
            + "<overlay-policy-list><pkg name=\"o.ok\" policy=\"3\" /><pkg name=\"o.bad\" policy=\"x\" /></overlay-policy-list>"
            + "<encrypt-intercept-list><cpn name=\"e.Call\" notice=\"2\" /><cpn name=\"e.Plain\" /></encrypt-intercept-list>"
            + "</crackdownconfig>";

    private static LockScreenRestrictInfo read(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Moves onto the root element, where readFromXml expects to start.
        parser.nextTag();
        LockScreenRestrictInfo info = new LockScreenRestrictInfo();
        info.readFromXml(parser);
        return info;
    }

    private static String write(LockScreenRestrictInfo info) throws Exception {
        StringWriter out = new StringWriter();
        XmlSerializer serializer = new FastXmlSerializer();
        serializer.setOutput(out);
        // The wrapper element is written here; writeToXml writes only its contents.
        serializer.startTag(null, "crackdownconfig");
        info.writeToXml(serializer);
        serializer.endTag(null, "crackdownconfig");
        serializer.endDocument();
        return out.toString();
    }

    private static String dump(LockScreenRestrictInfo info) {
        StringWriter out = new StringWriter();
        info.dump(new PrintWriter(out, true), " ");
        return out.toString();
    }

    @Test
    public void readerKeepsDistinctEntriesAndWriterRoundTrips() throws Exception {
        LockScreenRestrictInfo info = read(CONFIG);
        // Newlines are removed so contains can match whole lists across the serializer's line
        // breaks.
        String written = write(info).replace("\n", "");
        // policy="x" comes back as 1 and enforce="TRUE" as true; the duplicate a.skip appears once
        // and the pkg inside bogus is lost.
        assertTrue(written, written.contains("policy=\"1\""));
        assertTrue(written, written.contains("enforce=\"true\""));
        assertTrue(written, written.contains("<skip-list><pkg name=\"a.skip\" /><cpn name=\"b.Skip\" /></skip-list>"));
        // o.bad with policy x is dropped entirely, and e.Plain without notice is written with
        // notice 0.
        assertTrue(written, written.contains("<overlay-policy-list><pkg name=\"o.ok\" policy=\"3\" /></overlay-policy-list>"));
        assertTrue(written, written.contains("<cpn name=\"e.Plain\" notice=\"0\" />"));
        // Equal dumps of the original and the re-read text show the round trip keeps every value.
        assertEquals(dump(info), dump(read(written)));
    }

    @Test
    public void rulesMatchPackagesAndClassNames() throws Exception {
        LockScreenRestrictInfo info = read(CONFIG);
        ReportInfo report = new ReportInfo();
        // cpn entries match on the class name alone, whatever the package; a skip match returns
        // true and records whitelist in the report.
        assertTrue(info.shouldIntercept(new ComponentName("x", "b.Skip"), report));
        assertEquals("whitelist", report.reason);
        assertFalse(info.shouldIntercept(new ComponentName("x", "y.Other"), new ReportInfo()));
        // The two-argument form matches c.Black by class name, while a package named c.Black does
        // not match a cpn entry.
        assertTrue(info.shouldIntercept(new ComponentName("x", "c.Black")));
        assertFalse(info.shouldIntercept(new ComponentName("c.Black", "y.Other")));

        ComponentName call = new ComponentName("e", "e.Call");
        // getEncryptNotice needs the package in encryptList and encryptSwitch on: before the
        // switch it returns -1, after it the cpn's notice 2, and -1 again for the same class under
        // a package not in the list.
        info.encryptList.add("e");
        assertEquals(-1, info.getEncryptNotice(call));
        info.encryptSwitch = true;
        assertEquals(2, info.getEncryptNotice(call));
        assertEquals(-1, info.getEncryptNotice(new ComponentName("f", "e.Call")));

        // With support false any component is intercepted, even one on no list, with reason
        // unsupport.
        LockScreenRestrictInfo unsupported = read("<crackdownconfig><base support=\"false\" /></crackdownconfig>");
        report = new ReportInfo();
        assertTrue(unsupported.shouldIntercept(new ComponentName("x", "y.Other"), report));
        assertEquals("unsupport", report.reason);
    }
}
