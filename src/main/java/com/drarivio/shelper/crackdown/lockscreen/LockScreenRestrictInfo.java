package com.drarivio.shelper.crackdown.lockscreen;

import android.content.ComponentName;
import android.util.ArrayMap;

import com.android.internal.util.XmlUtils;
import com.drarivio.shelper.crackdown.dcs.ReportInfo;
import com.drarivio.shelper.crackdown.util.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public final class LockScreenRestrictInfo {
    public int version;
    private boolean supported = false;
    private boolean supportBlack = false;
    public boolean enforce = false;
    private int policy = 1;
    private boolean skipAudio = true;

    public boolean encryptSwitch = false;

    private ArrayList skipPkgList = new ArrayList<>();
    private ArrayList skipCpnList = new ArrayList<>();
    private ArrayList blackPkgList = new ArrayList<>();
    private ArrayList blackCpnList = new ArrayList<>();
    public ArrayList encryptList = new ArrayList<>();
    private ArrayMap encryptInterceptCpnMap = new ArrayMap<>();
    private ArrayMap overlayPkgPolicy = new ArrayMap<>();
    private ArrayMap overlayCpnPolicy = new ArrayMap<>();
    private Object lock = new Object();

    /**
     * Prints each entry on its own line after the prefix; a null or empty list prints nothing.
     * Entries are cast to String and would fail on any other type.
     */
    private static void dumpList(PrintWriter pw, List list, String prefix) {
        if (list != null && list.size() > 0) {
            for (String string : (List<String>) list) {
                pw.print(prefix);
                pw.println(string);
            }
        }
    }

    /**
     * False for a null component or a null list; matching is by package name string only.
     */
    private static boolean isPackageListed(ComponentName comp, List list) {
        boolean listed;
        if (comp != null && list != null) {
            listed = list.contains(comp.getPackageName());
        } else {
            listed = false;
        }

        return listed;
    }

    private void readSkipList(XmlPullParser parser) {
        String tag;
        ArrayList pkgList;
        ArrayList cpnList;
        String name;
        try {
            int depth = parser.getDepth();
            while(true) {
                int type = parser.next();
                // The loop ends at end of document or at the end tag that closes the element the
                // parser stood on at entry; deeper end tags and text are skipped.
                if(type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
                    if(type != XmlPullParser.END_TAG && type != XmlPullParser.TEXT) {
                        tag = parser.getName();
                        // Names are deduplicated on read, keeping first-seen order, so repeated
                        // entries in the file never grow the lists. A missing name attribute adds
                        // null, which writeToXml later casts and writes as an attribute.
                        if(tag.equals("pkg") || tag.equals("cpn")) {
                            name = parser.getAttributeValue(null, "name");
                            pkgList = skipPkgList;
                            cpnList = skipCpnList;
                            if("pkg".equals(tag) && !pkgList.contains(name)) {
                                pkgList.add(name);
                            } else if("cpn".equals(tag) && !cpnList.contains(name)) {
                                cpnList.add(name);
                            }
                            continue;
                        }
                        Logger.logError("OplusLockScreenRestrictInfo", "Unknown tag parsing ColorRuleInfo : " + tag);
                        // Unknown elements are skipped whole, children included, so one bad entry
                        // does not abort the rest of the section.
                        XmlUtils.skipCurrentTag(parser);
                    }
                    continue;
                }
                break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Matches either a ComponentName object or its bare class name string, so list entries of both
     * kinds count. Unlike isPackageListed, a null list throws instead of returning false.
     */
    private static boolean isComponentListed(ComponentName comp, List list) {
        boolean listed;
        if(comp != null) {
            listed = list.contains(comp) || list.contains(comp.getClassName());
        } else {
            listed = false;
        }

        return listed;
    }

    private void readBlackList(XmlPullParser parser) {
        String tag;
        String name;
        ArrayList pkgList;
        ArrayList cpnList;
        try {
            int depth = parser.getDepth();
            while(true) {
                int type = parser.next();
                if(type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
                    if(type != XmlPullParser.END_TAG && type != XmlPullParser.TEXT) {
                        tag = parser.getName();
                        if(tag.equals("pkg") || tag.equals("cpn")) {
                            name = parser.getAttributeValue(null, "name");
                            pkgList = blackPkgList;
                            cpnList = blackCpnList;
                        } else {
                            Logger.logError("OplusLockScreenRestrictInfo", "Unknown tag parsing ColorRuleInfo : " + tag);
                            XmlUtils.skipCurrentTag(parser);
                            continue;
                        }
                        if("pkg".equals(tag)) {
                            if(!pkgList.contains(name)) {
                                pkgList.add(name);
                            }
                        } else if("cpn".equals(tag) && !cpnList.contains(name)) {
                            cpnList.add(name);
                        }
                        continue;
                    }

                    continue;
                }

                break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void readOverlayPolicyList(XmlPullParser parser) {
        String tag;
        String name;
        String policyStr;
        int policy;
        ArrayMap pkgPolicy;
        ArrayMap cpnPolicy;
        try {
            int depth = parser.getDepth();
            while(true) {
                int type = parser.next();
                if(type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
                    if(type != XmlPullParser.END_TAG && type != XmlPullParser.TEXT) {
                        tag = parser.getName();
                        if(tag.equals("pkg") || tag.equals("cpn")) {
                            name = parser.getAttributeValue(null, "name");
                            policyStr = parser.getAttributeValue(null, "policy");
                            // A missing policy attribute stores 0; an unparsable one drops that
                            // entry entirely instead of storing a default. For a repeated name the
                            // first policy read is kept.
                            policy = 0;
                            if(policyStr != null) {
                                try {
                                    policy = Integer.parseInt(policyStr);
                                } catch(NumberFormatException ex) {
                                    Logger.logError("OplusLockScreenRestrictInfo", "setVersion exception policy = " + policyStr);
                                    continue;
                                }
                            }
                            pkgPolicy = overlayPkgPolicy;
                            cpnPolicy = overlayCpnPolicy;
                            if("pkg".equals(tag)) {
                                if(!pkgPolicy.containsKey(name)) {
                                    pkgPolicy.put(name, Integer.valueOf(policy));
                                }
                            } else if("cpn".equals(tag) && !cpnPolicy.containsKey(name)) {
                                cpnPolicy.put(name, Integer.valueOf(policy));
                            }

                            continue;
                        }

                        Logger.logError("OplusLockScreenRestrictInfo", "Unknown tag parsing ColorRuleInfo : " + tag);
                        XmlUtils.skipCurrentTag(parser);
                        continue;
                    }

                    continue;
                }

                break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void readEncryptInterceptList(XmlPullParser parser) {
        String tag;
        ArrayMap cpnMap;
        int notice;
        String name;
        try {
            int depth = parser.getDepth();
            while(true) {
                int type = parser.next();
                // Returns directly instead of breaking; the exit condition matches the other
                // readers.
                if(type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.getDepth() <= depth)) {
                    return;
                }
                if(type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                tag = parser.getName();
                if(tag.equals("cpn")) {
                    name = parser.getAttributeValue(null, "name");
                    String noticeStr = parser.getAttributeValue(null, "notice");
                    // Same rules as the overlay list: a missing notice stores 0, a bad number
                    // drops the entry, and the first value for a name wins.
                    notice = 0;
                    if(noticeStr != null) {
                        try {
                            notice = Integer.parseInt(noticeStr);
                        } catch(NumberFormatException ex) {
                            Logger.logError("OplusLockScreenRestrictInfo", "addCpnToEncryptCpnList exception notice = " + noticeStr);
                            continue;
                        }
                    }

                    cpnMap = encryptInterceptCpnMap;
                } else {
                    Logger.logError("OplusLockScreenRestrictInfo", "Unknown tag parsing ColorRuleInfo : " + tag);
                    XmlUtils.skipCurrentTag(parser);
                    continue;
                }

                if(!cpnMap.containsKey(name)) {
                    cpnMap.put(name, Integer.valueOf(notice));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the notice for a component, or -1 when encryption is off, the package is not in
     * encryptList, or no entry matches. Class name is tried first; the ComponentName itself is
     * only a second key, so a class-name entry wins. Example: map {"a.B"=2}, comp class "a.B" in a
     * listed package gives 2; encryptSwitch false gives -1 whatever the map holds.
     */
    public final int getEncryptNotice(ComponentName comp) {
        int notice;
        if(this.encryptSwitch && LockScreenRestrictInfo.isPackageListed(comp, encryptList)) {
            notice = -1;
            try {
                if(comp != null && this.encryptInterceptCpnMap.containsKey(comp.getClassName())) {
                    notice = (Integer) this.encryptInterceptCpnMap.get(comp.getClassName());
                } else {
                    notice = -1;
                }

                // comp is non-null here because isPackageListed returned true only for a non-null
                // comp.
                if(notice == -1 && this.encryptInterceptCpnMap.containsKey(comp)) {
                    notice = (Integer) this.encryptInterceptCpnMap.get(comp);
                }
            } catch(Exception ex) {
                // a failed lookup keeps the last result
            }
        } else {
            notice = -1;
        }

        Logger.logDebug("OplusLockScreenRestrictInfo", "check encrypt, result=" + notice);
        return notice;
    }

    /**
     * Each nesting level doubles the prefix: with "  " the header gets 2 spaces, fields 4 and list
     * entries 8. The overlay policy maps are not dumped.
     */
    public final void dump(PrintWriter pw, String prefix) {
        pw.print(prefix);
        pw.println("OplusLockScreenRestrictInfo:");
        prefix = prefix + prefix;
        pw.print(prefix);
        pw.print("mVersion = " + version);
        pw.print(" mSupport = " + supported);
        pw.print(" mSupportBlack = " + supportBlack);
        pw.println(" mEnforce = " + enforce);
        pw.print(prefix);
        pw.println("mSkipPkgList: " + skipPkgList.size());
        if (skipPkgList.size() > 0) {
            dumpList(pw, skipPkgList, prefix + prefix);
        }
        pw.print(prefix);
        pw.println("mSkipCpnList: " + skipCpnList.size());
        if (skipCpnList.size() > 0) {
            dumpList(pw, skipCpnList, prefix + prefix);
        }
        pw.print(prefix);
        pw.println("mBlackPkgList: " + blackPkgList.size());
        if (blackPkgList.size() > 0) {
            dumpList(pw, blackPkgList, prefix + prefix);
        }
        pw.print(prefix);
        pw.println("mBlackCpnList: " + blackCpnList.size());
        if (blackCpnList.size() > 0) {
            dumpList(pw, blackCpnList, prefix + prefix);
        }
        pw.print(prefix);
        pw.println("mEncryptSwitch: " + encryptSwitch);
        pw.print(prefix);
        pw.println("mEncryptList: " + encryptList.size());
        if (encryptList.size() > 0) {
            dumpList(pw, encryptList, prefix + prefix);
        }
        pw.print(prefix);
        pw.println("mEncryptInterceptCpnMap size: " + encryptInterceptCpnMap.size());
        if (encryptInterceptCpnMap.size() > 0) {
            // The unchecked cast assumes String keys and Integer values, as the readers store;
            // entries of another type would fail with ClassCastException.
            for (Map.Entry<String, Integer> entry : (Set<Map.Entry<String, Integer>>) encryptInterceptCpnMap.entrySet()) {
                String name = entry.getKey();
                String value = String.valueOf(entry.getValue());
                pw.print(prefix + prefix);
                pw.print(name);
                pw.print(prefix);
                pw.println(value);
            }
        }
    }

    /**
     * Reads one rules element: attributes of base overwrite only the fields they name, others keep
     * their current value. List sections add to existing contents and never clear them, so reading
     * twice into one object merges both sources.
     */
    public final void readFromXml(XmlPullParser parser) {
        String type;
        String version;
        String supported;
        String supportBlack;
        String policy;
        String skipaudio;
        String enforce;
        try {
            int depth = parser.getDepth();
            while(true) {
                int next = parser.next();
                if(next == XmlPullParser.END_DOCUMENT || next == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
                    break;
                }

                if(next == XmlPullParser.END_TAG || next == XmlPullParser.TEXT) {
                    continue;
                }

                // Sections may appear in any order and more than once; each is handed to its
                // reader, which consumes up to its own end tag so this loop resumes at the right
                // depth.
                type = parser.getName();
                if(type.equals("base")) {
                    version = parser.getAttributeValue(null, "version");
                    supported = parser.getAttributeValue(null, "support");
                    supportBlack = parser.getAttributeValue(null, "supportBlack");
                    policy = parser.getAttributeValue(null, "policy");
                    skipaudio = parser.getAttributeValue(null, "skipaudio");
                    enforce = parser.getAttributeValue(null, "enforce");
                    Logger.logInfo("OplusLockScreenRestrictInfo", "readFromXml version = " + version + " support = " + supported + " policy = " + policy + " skipAudio = " + skipaudio + " enforce = " + enforce);
                    if (version != null) {
                        try {
                            this.version = Integer.parseInt(version);
                        } catch (NumberFormatException e) {
                            Logger.logError("OplusLockScreenRestrictInfo", "setVersion exception version = " + version);
                        }
                    }
                    if (supported != null) {
                        try {
                            // Boolean.parseBoolean never throws; any text other than "true"
                            // ignoring case yields false, so these catch blocks are not reached
                            // and a bad value disables the flag.
                            this.supported = Boolean.parseBoolean(supported);
                        } catch (Exception e) {
                            Logger.logError("OplusLockScreenRestrictInfo", "setSupport exception support = " + supported);
                        }
                    }
                    if (supportBlack != null) {
                        try {
                            this.supportBlack = Boolean.parseBoolean(supportBlack);
                        } catch (Exception e) {
                            Logger.logError("OplusLockScreenRestrictInfo", "setSupport exception support = " + supportBlack);
                        }
                    }
                    if (policy != null) {
                        try {
                            this.policy = Integer.parseInt(policy);
                        } catch (NumberFormatException e) {
                            Logger.logError("OplusLockScreenRestrictInfo", "setVersion exception policy = " + policy);
                        }
                    }
                    if (skipaudio != null) {
                        try {
                            this.skipAudio = Boolean.parseBoolean(skipaudio);
                        } catch (Exception e) {
                            Logger.logError("OplusLockScreenRestrictInfo", "setSupport exception skipAudio = " + skipaudio);
                        }
                    }
                    if (enforce != null) {
                        try {
                            this.enforce = Boolean.parseBoolean(enforce);
                        } catch (Exception e) {
                            Logger.logError("OplusLockScreenRestrictInfo", "setEnforce exception enforce = " + enforce);
                        }
                    }
                } else if(type.equals("skip-list")) {
                    readSkipList(parser);
                } else if(type.equals("black-list")) {
                    readBlackList(parser);
                } else if(type.equals("overlay-policy-list")) {
                    readOverlayPolicyList(parser);
                } else if(type.equals("encrypt-intercept-list")) {
                    readEncryptInterceptList(parser);
                } else {
                    Logger.logError("OplusLockScreenRestrictInfo", "Unknown tag parsing ColorRuleInfo : " + type);
                    XmlUtils.skipCurrentTag(parser);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Writes the sections in the order readFromXml understands, always emitting each list element
     * even when empty, so readFromXml can read it back. encryptSwitch and encryptList are not
     * written and so do not survive a write and read; a null name or value written here may fail
     * in the serializer.
     */
    public final void writeToXml(XmlSerializer out) throws IOException {
        out.startTag(null, "base");
        out.attribute(null, "version", String.valueOf(this.version));
        out.attribute(null, "support", String.valueOf(this.supported));
        out.attribute(null, "supportBlack", String.valueOf(this.supportBlack));
        out.attribute(null, "policy", String.valueOf(this.policy));
        out.attribute(null, "skipaudio", String.valueOf(this.skipAudio));
        out.attribute(null, "enforce", String.valueOf(this.enforce));
        out.endTag(null, "base");

        out.startTag(null, "skip-list");
        if(this.skipPkgList.size() > 0) {
            for(Object skipPkgName : this.skipPkgList) {
                out.startTag(null, "pkg");
                out.attribute(null, "name", (String)skipPkgName);
                out.endTag(null, "pkg");
            }
        }

        if(this.skipCpnList.size() > 0) {
            for(Object skipCpnName : this.skipCpnList) {
                out.startTag(null, "cpn");
                out.attribute(null, "name", (String)skipCpnName);
                out.endTag(null, "cpn");
            }
        }

        out.endTag(null, "skip-list");
        out.startTag(null, "black-list");
        if(this.blackPkgList.size() > 0) {
            for(Object blackPkgName : this.blackPkgList) {
                out.startTag(null, "pkg");
                out.attribute(null, "name", (String)blackPkgName);
                out.endTag(null, "pkg");
            }
        }

        if(this.blackCpnList.size() > 0) {
            for(Object blackCpnName : this.blackCpnList) {
                out.startTag(null, "cpn");
                out.attribute(null, "name", (String)blackCpnName);
                out.endTag(null, "cpn");
            }
        }

        out.endTag(null, "black-list");
        out.startTag(null, "overlay-policy-list");
        if(this.overlayPkgPolicy.size() > 0) {
            // Map values are Integer, so String.valueOf gives a plain decimal that
            // Integer.parseInt reads back as the same policy.
            for(Object overlayPkgEntry : this.overlayPkgPolicy.entrySet()) {
                Map.Entry overlayPkgMap = (Map.Entry)overlayPkgEntry;
                String overlayPkgName = (String)overlayPkgMap.getKey();
                String overlayPkgPolicyValue = String.valueOf(overlayPkgMap.getValue());
                out.startTag(null, "pkg");
                out.attribute(null, "name", overlayPkgName);
                out.attribute(null, "policy", overlayPkgPolicyValue);
                out.endTag(null, "pkg");
            }
        }

        if(this.overlayCpnPolicy.size() > 0) {
            for(Object overlayCpnEntry : this.overlayCpnPolicy.entrySet()) {
                Map.Entry overlayCpnMap = (Map.Entry)overlayCpnEntry;
                String overlayCpnName = (String)overlayCpnMap.getKey();
                String overlayCpnPolicyValue = String.valueOf(overlayCpnMap.getValue());
                out.startTag(null, "cpn");
                out.attribute(null, "name", overlayCpnName);
                out.attribute(null, "policy", overlayCpnPolicyValue);
                out.endTag(null, "cpn");
            }
        }

        out.endTag(null, "overlay-policy-list");
        out.startTag(null, "encrypt-intercept-list");
        if(this.encryptInterceptCpnMap.size() > 0) {
            for(Object encryptCpnEntry : this.encryptInterceptCpnMap.entrySet()) {
                Map.Entry<String, Integer> encryptCpnMap = (Map.Entry<String, Integer>) encryptCpnEntry;
                String encryptCpnName = encryptCpnMap.getKey();
                String encryptCpnNotice = String.valueOf(encryptCpnMap.getValue());
                out.startTag(null, "cpn");
                out.attribute(null, "name", encryptCpnName);
                out.attribute(null, "notice", encryptCpnNotice);
                out.endTag(null, "cpn");
            }
        }

        out.endTag(null, "encrypt-intercept-list");
    }

    // Returns true when the component is exempt: restriction unsupported or whitelisted.
    public final boolean shouldIntercept(ComponentName comp, ReportInfo report) {
        boolean result = true;
        synchronized (lock) {
            if (!supported) {
                Logger.logDebug("OplusLockScreenRestrictInfo", "checkForSkip unSupport switch -- skip");
                report.reason = "unsupport";
            } else if (isPackageListed(comp, skipPkgList) || isComponentListed(comp, skipCpnList)) {
                Logger.logDebug("OplusLockScreenRestrictInfo", "checkForSkip match whitelist -- skip");
                report.reason = "whitelist";
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Replaces this object's settings with those of info and returns false only for null info.
     * Each collection is cleared and refilled in place, so references held elsewhere to these
     * lists see the new contents. encryptSwitch and encryptList are not copied and keep their
     * current values.
     */
    public final boolean updateInfo(LockScreenRestrictInfo info) {
        if (info == null) {
            return false;
        }
        synchronized (lock) {
            version = info.version;
            supported = info.supported;
            supportBlack = info.supportBlack;
            policy = info.policy;
            skipAudio = info.skipAudio;
            enforce = info.enforce;

            skipCpnList.clear();
            skipCpnList.addAll(info.skipCpnList);
            skipPkgList.clear();
            skipPkgList.addAll(info.skipPkgList);
            blackPkgList.clear();
            blackPkgList.addAll(info.blackPkgList);
            blackCpnList.clear();
            blackCpnList.addAll(info.blackCpnList);
            overlayCpnPolicy.clear();
            overlayCpnPolicy.putAll(info.overlayCpnPolicy);
            overlayPkgPolicy.clear();
            overlayPkgPolicy.putAll(info.overlayPkgPolicy);

            encryptInterceptCpnMap.clear();
            encryptInterceptCpnMap.putAll(info.encryptInterceptCpnMap);
        }

        // toString reflects the values just copied, which makes this log line show the new state.
        Logger.logInfo("OplusLockScreenRestrictInfo", "updateInfo = " + toString());
        return true;
    }

    /**
     * True only when the blacklist is switched on and the package or class name is listed. Like
     * the overload above, it reads under the lock that updateInfo holds, but writes no report.
     */
    public final boolean shouldIntercept(ComponentName comp) {
        synchronized (lock) {
            if (this.supportBlack) {
                if (isPackageListed(comp, this.blackPkgList) || isComponentListed(comp, this.blackCpnList)) {
                    Logger.logInfo("OplusLockScreenRestrictInfo", "checkForSkip match black list--intercept");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("Info={");
        sb.append(" version : " + version);
        sb.append(" support : " + supported);
        sb.append(" supportBlack : " + supportBlack);
        sb.append(" policy : " + policy);
        sb.append(" enforce : " + enforce);
        sb.append(" encryptSwitch : " + encryptSwitch);
        sb.append(" skipPkgSize : " + skipPkgList.size());
        sb.append(" skipCpngSize : " + skipCpnList.size());
        sb.append(" blackPkgSize : " + blackPkgList.size());
        sb.append(" blackCpnSize : " + blackCpnList.size());
        sb.append(" encryptList : " + encryptList.size());
        sb.append(" mEncryptInterceptCpnMap : " + encryptInterceptCpnMap.size());
        sb.append("}");
        return sb.toString();
    }

    // Rethrows checked parser exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
