/*
 * Parses a sample config through InterceptConfig.parseConfig and checks which values land in
 * InterceptInfo. It then writes the result back with FastXmlSerializer and reads that output
 * again, proving the round trip keeps everything toDumpString prints. The sample holds decoys: a
 * base tag in another section, a base tag inside an unknown tag, an unknown child of rule and a
 * non-numeric timeout.
 */
package com.drarivio.shelper.intercept.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.android.internal.util.FastXmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@RunWith(RobolectricTestRunner.class)
public class InterceptInfoTest {
    /**
     * Only the base tag directly inside interceptconfig counts, so the expected version is 4, not
     * 9 or 8.
     */
    private static final String CONFIG = "<config><other><base version=\"9\" /></other><interceptconfig>"
            + "<base version=\"4\" support=\"true\" httptimeout=\"oops\" />"
            + "<domain district=\"IN\" url=\"http://in.test\" />"
            + "<locale lang=\"zh_CN\" titletext=\"T\" postext=\"P\" negtext=\"N\" />"
            + "<rule><item name=\"gp\" type=\"1\"><intent-filter><action name=\"android.intent.action.VIEW\" />"
            + "<scheme name=\"market\" /></intent-filter></item><unknown /></rule>"
            + "<unknown><base version=\"8\" /></unknown>"
            + "</interceptconfig></config>";

    /**
     * writeToXml emits only the children, so the wrapping interceptconfig tag is added here to
     * give readFile a root element.
     */
    private static String write(InterceptInfo info) throws Exception {
        StringWriter out = new StringWriter();
        XmlSerializer serializer = new FastXmlSerializer();
        serializer.setOutput(out);
        serializer.startTag(null, "interceptconfig");
        info.writeToXml(serializer);
        serializer.endTag(null, "interceptconfig");
        serializer.endDocument();
        return out.toString();
    }

    private static InterceptInfo readFile(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // nextTag moves the parser onto the root start tag, where readFromXml starts reading.
        parser.nextTag();
        InterceptInfo info = new InterceptInfo();
        info.readFromXml(parser);
        return info;
    }

    @Test
    public void readerTakesTheInterceptSectionAndWriterRoundTrips() throws Exception {
        InterceptInfo info = InterceptConfig.parseConfig(CONFIG);
        assertEquals(4, info.version);
        // "oops" is not a number, so the timeout reads as 0.
        assertEquals(0, info.getHttpTimeout());
        assertEquals("http://in.test", info.findDomainUrl("IN"));
        assertNull(info.findDomainUrl("CN"));
        // The locale lookup matches "zh_CN" against language plus country; en_US has no entry and
        // gives null.
        assertEquals("P", info.findLocale(new Locale("zh", "CN")).posText);
        assertNull(info.findLocale(Locale.US));
        assertEquals(1, info.rules.size());
        assertTrue(info.rules.get(0).filter.hasDataScheme("market"));

        String written = write(info);
        assertEquals(info.toDumpString(), readFile(written).toDumpString());
        // Newlines are removed so the check does not depend on the serializer's indentation.
        assertTrue(written, written.replace("\n", "").contains("<item name=\"gp\" type=\"1\"><intent-filter>"));
    }
}
