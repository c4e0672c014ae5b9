/*
 * Stand-in for the vendor framework's intercept rule item, which stock Android lacks: it holds what
 * one item element of the intercept config holds, its attributes and its intent filter, and writes
 * them back in the same form.
 */
package com.color.intercept;

import android.content.IntentFilter;

import com.android.internal.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ColorRuleItem {
    private static final String TAG_FILTER = "intent-filter";

    public IntentFilter filter;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    /** Reads the item element the parser stands on, up to its end tag. */
    public void readFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if (TAG_FILTER.equals(parser.getName())) {
                filter = new IntentFilter();
                filter.readFromXml(parser);
            } else {
                XmlUtils.skipCurrentTag(parser);
            }
        }
    }

    /** Writes the attributes and the filter into the item element the caller has opened. */
    public void writeToXml(XmlSerializer out) throws IOException {
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            out.attribute(null, attribute.getKey(), attribute.getValue());
        }
        if (filter != null) {
            out.startTag(null, TAG_FILTER);
            filter.writeToXml(out);
            out.endTag(null, TAG_FILTER);
        }
    }

    @Override
    public String toString() {
        List<String> actions = new ArrayList<>();
        if (filter != null) {
            for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
                actions.add(it.next());
            }
        }
        return "ColorRuleItem{" + attributes + " actions=" + actions + "}";
    }
}
