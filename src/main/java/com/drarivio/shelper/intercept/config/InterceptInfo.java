/*
 * Holds one intercept configuration (version, support flag, HTTP timeout, and lists of domains,
 * locale texts and rule items) and converts it to and from XML. readFromXml walks the children of
 * the element the parser is on: it reads <base> attributes, appends <domain> and <locale> entries,
 * and hands <rule> to readRules, which builds a ColorRuleItem per <item>. writeToXml emits the
 * same element layout. copyFrom replaces all fields from another instance, and findLocale and
 * findDomainUrl look entries up by exact string match.
 */
package com.drarivio.shelper.intercept.config;

import com.color.intercept.ColorRuleItem;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.android.internal.util.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class InterceptInfo {

    private static final String ATTR_SUPPORT = "support";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_HTTPTIMEOUT = "httptimeout";

    private static final String TAG_ITEM = "item";
    private static final String TAG_BASE = "base";
    private static final String TAG_DOMAIN = "domain";
    private static final String TAG_RULE = "rule";
    private static final String TAG_LOCALE = "locale";
    private static final String ATTR_LANG = "lang";
    private static final String ATTR_TITLE_TEXT = "titletext";
    private static final String ATTR_POS_TEXT = "postext";
    private static final String ATTR_NEG_TEXT = "negtext";

    private static final String ATTR_DISTRICT = "district";
    private static final String ATTR_URL = "url";

    /**
     * Defaults stand until a <base> element supplies valid values; a missing or malformed
     * attribute keeps the current value.
     */
    int version = 0;
    boolean support = false;
    int httpTimeout;
    /**
     * The lists are appended to by readFromXml and refilled wholesale by copyFrom; their entries
     * are shared objects, not copies.
     */
    List<DomainEntry> domains = new ArrayList<DomainEntry>();
    List<ColorRuleItem> rules = new ArrayList<ColorRuleItem>();
    List<LocaleInfo> locales = new ArrayList<LocaleInfo>();

    /**
     * Called with the parser on <rule>; each direct <item> child becomes a ColorRuleItem that
     * reads its own content, and any other child is skipped with its subtree. Entered at depth 2,
     * it stops at the first end tag seen at depth 2 or less, that is, <rule>'s own end tag.
     */
    private void readRules(XmlPullParser parser) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT || (eventType == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                return;
            } else if (eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.TEXT) {
                String tagName = parser.getName();
                if (tagName.equals(TAG_ITEM)) {
                    ColorRuleItem ruleInfo = new ColorRuleItem();
                    ruleInfo.readFromXml(parser);
                    ColorLogger.info("ColorInterceptInfo", "readFromXml ColorRuleInfo{" + ruleInfo + "}");
                    if (this.rules != null) {
                        this.rules.add(ruleInfo);
                    }
                } else {
                    ColorLogger.error("ColorInterceptInfo", "unknow tagName = " + tagName);
                    XmlUtils.skipCurrentTag(parser);
                }
            }
        }
    }

    /**
     * Matches the exact, case-sensitive "language_COUNTRY" string: Locale("zh","CN") looks for
     * lang "zh_CN", and a locale without a country looks for "zh_". Returns the first match, or
     * null when none matches or the argument is null.
     */
    public final LocaleInfo findLocale(Locale currentLocale) {
        String lang;
        if (currentLocale != null) {
            lang = currentLocale.getLanguage() + "_" + currentLocale.getCountry();
            ColorLogger.info("ColorInterceptInfo", "system lang = " + lang);
            Iterator it = this.locales.iterator();
            while (it.hasNext()) {
                LocaleInfo locale = (LocaleInfo)it.next();
                if (locale.lang.equals(lang)) {
                    return locale;
                }
            }
        }
        return null;
    }

    /**
     * Returns the url of the first domain whose district is exactly the given one, or null.
     */
    public final String findDomainUrl(String district) {
        // An empty district returns null without searching, even if some domain has an empty
        // district.
        if (district == null || district.isEmpty()) {
            return null;
        }
        Iterator it = this.domains.iterator();
        while (it.hasNext()) {
            DomainEntry domain = (DomainEntry)it.next();
            if (domain.district.equals(district)) {
                return domain.url;
            }
        }
        return null;
    }

    /**
     * The parser must be on the start tag of the enclosing element; the loop returns at that
     * element's end tag or at end of document. <base>, <domain> and <locale> are read from their
     * attributes only, and their end tags pass through the loop, while <rule> and unknown tags are
     * consumed whole. Lists are appended to, not cleared, so reading twice into one instance
     * duplicates entries.
     */
    public final void readFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType != XmlPullParser.END_DOCUMENT) {
                // With outerDepth 1 for <interceptconfig>, child end tags arrive at depth 2 and
                // are ignored; only the root's end tag at depth 1 stops the loop.
                if (eventType == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth) {
                    return;
                }
                if (eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.TEXT) {
                    String tagName = parser.getName();
                    ColorLogger.debug("ColorInterceptInfo",
                            "readFromXml tagName = " + tagName + " depth = " + parser.getDepth() +
                                    " outerDepth = " + outerDepth);
                    if (tagName.equals(TAG_BASE)) {
                        String attrVersion = parser.getAttributeValue(null, ATTR_VERSION);
                        String attrSupport = parser.getAttributeValue(null, ATTR_SUPPORT);
                        String attrHttpTimeout = parser.getAttributeValue(null, ATTR_HTTPTIMEOUT);
                        ColorLogger.info("ColorInterceptInfo", "readFromXml version = "
                                + attrVersion + " support = " + attrSupport
                                + " timeout = " + attrHttpTimeout);
                        if (attrVersion != null) {
                            try {
                                // A non-numeric value such as "abc" is logged and the previous
                                // version is kept.
                                this.version = Integer.parseInt(attrVersion);
                            } catch (NumberFormatException e) {
                                ColorLogger.error("ColorInterceptInfo", "setVersion exception version = " + attrVersion);
                            }
                        }
                        if (attrSupport != null) {
                            try {
                                // Boolean.parseBoolean does not throw: "TRUE" gives true, while
                                // "yes" or "1" give false.
                                this.support = Boolean.parseBoolean(attrSupport);
                            } catch (Exception e) {
                                ColorLogger.error("ColorInterceptInfo", "setSupport exception support = " + attrSupport);
                            }
                        }
                        if (attrHttpTimeout != null) {
                            try {
                                this.httpTimeout = Integer.parseInt(attrHttpTimeout);
                            } catch (NumberFormatException e) {
                                ColorLogger.error("ColorInterceptInfo", "setHttpTimeout exception version = " + attrHttpTimeout);
                            }
                        }
                    } else if (tagName.equals(TAG_DOMAIN)) {
                        // District and url are stored as given, null when an attribute is absent.
                        DomainEntry domain = new DomainEntry(parser.getAttributeValue(null, ATTR_DISTRICT), parser.getAttributeValue(null, ATTR_URL));
                        ColorLogger.info("ColorInterceptInfo", "readFromXml " + domain);
                        if (this.domains != null) {
                            this.domains.add(domain);
                        }
                    } else if (tagName.equals(TAG_LOCALE)) {
                        LocaleInfo locale = new LocaleInfo(parser.getAttributeValue(null, "lang"), parser
                                .getAttributeValue(null, "titletext"), parser.getAttributeValue(null, "postext"),
                                parser.getAttributeValue(null, "negtext"));
                        ColorLogger.info("ColorInterceptInfo", "readFromXml " + locale);
                        ColorLogger.info("ColorInterceptInfo", "ColorLocale = " + locale);
                        if (this.locales != null) {
                            this.locales.add(locale);
                        }
                    } else if (tagName.equals(TAG_RULE)) {
                        readRules(parser);
                    } else {
                        ColorLogger.error("ColorInterceptInfo", "Unknown tag parsing ColorRuleInfo : " + tagName);
                        // Skipping the whole subtree keeps its children from being read as
                        // top-level entries.
                        XmlUtils.skipCurrentTag(parser);
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes only the children; the caller supplies the enclosing element. <base> always appears,
     * domain and locale elements only when their lists are non-empty, and <rule> always, empty
     * when there are no rules.
     */
    public final void writeToXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, TAG_BASE);
        serializer.attribute(null, "version", String.valueOf(this.version));
        serializer.attribute(null, "support", String.valueOf(this.support));
        serializer.attribute(null, "httptimeout", String.valueOf(this.httpTimeout));
        serializer.endTag(null, TAG_BASE);
        if (this.domains != null && this.domains.size() > 0) {
            Iterator it = this.domains.iterator();
            while (it.hasNext()) {
                DomainEntry domain = (DomainEntry)it.next();
                serializer.startTag(null, TAG_DOMAIN);
                serializer.attribute(null, ATTR_DISTRICT, domain.district);
                serializer.attribute(null, ATTR_URL, domain.url);
                serializer.endTag(null, TAG_DOMAIN);
            }
        }
        if (this.locales != null && this.locales.size() > 0) {
            Iterator it = this.locales.iterator();
            while (it.hasNext()) {
                LocaleInfo locale = (LocaleInfo)it.next();
                serializer.startTag(null, TAG_LOCALE);
                serializer.attribute(null, ATTR_LANG, locale.lang);
                serializer.attribute(null, ATTR_TITLE_TEXT, locale.titleText);
                serializer.attribute(null, ATTR_POS_TEXT, locale.posText);
                serializer.attribute(null, ATTR_NEG_TEXT, locale.negText);
                serializer.endTag(null, TAG_LOCALE);
            }
        }
        serializer.startTag(null, TAG_RULE);
        if (this.rules != null && this.rules.size() > 0) {
            Iterator it = this.rules.iterator();
            while (it.hasNext()) {
                ColorRuleItem ruleInfo = (ColorRuleItem)it.next();
                serializer.startTag(null, TAG_ITEM);
                // Each ColorRuleItem writes its own content inside the <item> that readRules later
                // hands back to ColorRuleItem.readFromXml.
                ruleInfo.writeToXml(serializer);
                serializer.endTag(null, TAG_ITEM);
            }
        }
        serializer.endTag(null, TAG_RULE);
    }

    /**
     * ConfigWriteTask reads this to decide whether to pass the rule list on or null instead.
     */
    public final boolean isSupport() {
        return this.support;
    }

    /**
     * Overwrites every field and refills the three lists with the other instance's elements,
     * sharing the same entry objects. Returns false only for null input; any non-null argument
     * yields true, even when nothing changed.
     */
    public final boolean copyFrom(InterceptInfo config) {
        if (config == null) {
            return false;
        }
        version = config.version;
        support = config.support;
        httpTimeout = config.httpTimeout;
        // Clearing first replaces rather than merges: two existing domains and one incoming domain
        // leave just the incoming one.
        domains.clear();
        Iterator it = config.domains.iterator();
        while (it.hasNext()) {
            domains.add((DomainEntry)it.next());
        }
        locales.clear();
        it = config.locales.iterator();
        while (it.hasNext()) {
            locales.add((LocaleInfo)it.next());
        }
        rules.clear();
        it = config.rules.iterator();
        while (it.hasNext()) {
            rules.add((ColorRuleItem)it.next());
        }
        return true;
    }

    public final int getHttpTimeout() {
        return this.httpTimeout;
    }

    /**
     * Multi-line form with a size header per list and each entry indented two spaces; toString
     * gives the same data on one line.
     */
    public final String toDumpString() {
        StringBuilder builder = new StringBuilder(512);
        builder.append(" Version = " + this.version);
        builder.append("\n");
        builder.append(" Support = " + this.support);
        builder.append("\n");
        builder.append(" HttpTimeout = " + this.httpTimeout);
        builder.append("\n");
        builder.append(" Domain : " + " size : " + this.domains.size());
        builder.append("\n");
        Iterator it = this.domains.iterator();
        while (it.hasNext()) {
            DomainEntry domain = (DomainEntry)it.next();
            builder.append("  ");
            builder.append(domain.toString());
            builder.append("\n");
        }
        builder.append(" Locale : size : " + this.locales.size());
        builder.append("\n");
        it = this.locales.iterator();
        while (it.hasNext()) {
            LocaleInfo locale = (LocaleInfo)it.next();
            builder.append("  ");
            builder.append(locale.toString());
            builder.append("\n");
        }
        builder.append(" RuleList : size : " + this.rules.size());
        builder.append("\n");
        it = this.rules.iterator();
        while (it.hasNext()) {
            ColorRuleItem ruleInfo = (ColorRuleItem)it.next();
            builder.append("  ");
            builder.append(ruleInfo.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Entries are appended back to back, separated only by their own toString text.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder(512);
        builder.append("ColorInterceptInfo { ");
        builder.append(" Version = " + this.version);
        builder.append(" Support = " + this.support);
        builder.append(" HttpTimeout = " + this.httpTimeout);
        Iterator it = this.domains.iterator();
        while (it.hasNext()) {
            builder.append(((DomainEntry)it.next()).toString());
        }
        it = this.locales.iterator();
        while (it.hasNext()) {
            builder.append(((LocaleInfo)it.next()).toString());
        }
        it = this.rules.iterator();
        while (it.hasNext()) {
            builder.append(((ColorRuleItem)it.next()).toString());
        }
        builder.append("}");
        return builder.toString();
    }
}
