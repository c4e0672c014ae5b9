/*
 * Keeps one process-wide intercept configuration backed by an XML file. Construction makes sure
 * the file and its directory exist and reads the file into an InterceptInfo. updateConfig copies
 * newer data into that same InterceptInfo and posts ConfigWriteTask to the background handler, and
 * writeConfig then serializes it back under an <interceptconfig> root. The lock object guards
 * reading, copying and writing the config. The static parseConfig separately builds an
 * InterceptInfo from an XML string, which can then be handed to updateConfig.
 */
package com.drarivio.shelper.intercept.config;

import android.content.Context;
import android.os.FileUtils;
import android.util.PrintWriterPrinter;
import android.util.Xml;

import com.color.intercept.ColorRuleItem;
import com.drarivio.shelper.intercept.util.BackgroundScheduler;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 读写拦截配置的XML文件
 */
public final class InterceptConfig {
    private static final String CONFIG_FILE_NAME =
            "/data/oppo/coloros/trafficProtect/color_intercept_shelper_config.xml";

    private static final String TAG = "ColorInterceptConfig";

    private static final String TAG_CONFIG = "interceptconfig";

    private static InterceptConfig sInterceptConfig;
    Context context;
    private File mConfigFile;
    private Object lock = new Object();

    /**
     * Null only if the config file could not be created; otherwise it is the single instance that
     * updateConfig mutates in place and getConfig hands out.
     */
    InterceptInfo config;
    /**
     * One shared Runnable, so every post writes whatever the config holds when the task runs, not
     * a snapshot taken at the update that posted it.
     */
    private Runnable writeTask = new ConfigWriteTask(this);

    private InterceptConfig(Context context) {
        this.context = context;
        ColorLogger.info(TAG, "init file name = " + CONFIG_FILE_NAME);
        mConfigFile = createConfigFile(CONFIG_FILE_NAME);
        config = readConfigFile(mConfigFile);
    }

    /**
     * The first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static InterceptConfig getInstance(Context context) {
        if (sInterceptConfig == null) {
            sInterceptConfig = new InterceptConfig(context);
        }
        return  sInterceptConfig;
    }

    /**
     * Returns null only when file is null. On a parse or IO error it returns whatever was read
     * before the failure; the stream is closed on every path.
     */
    private InterceptInfo readConfigFile(File file) {
        synchronized (lock) {
            InterceptInfo configInner = null;
            if (file != null) {
                ColorLogger.info(TAG, "readLpw file = " + file.getAbsolutePath());
                configInner = new InterceptInfo();
                try (FileInputStream in = new FileInputStream(file)) {
                    XmlPullParser xmlParser = Xml.newPullParser();
                    xmlParser.setInput(in, StandardCharsets.UTF_8.name());
                    // Skips the prolog and any leading events up to the first start tag, which
                    // writeConfig makes <interceptconfig>, so readFromXml starts positioned on the
                    // root element.
                    int eventType = xmlParser.next();
                    while (eventType != XmlPullParser.START_TAG
                            && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xmlParser.next();
                    }
                    configInner.readFromXml(xmlParser);
                } catch (XmlPullParserException e) {
                    ColorLogger.error(TAG, "XmlPullParserException readLpw ");
                    e.printStackTrace();
                } catch (IOException e) {
                    ColorLogger.error(TAG, "IOException readLpw");
                }
            } else {
                ColorLogger.error(TAG, "readLpw null file");
            }
            return configInner;
        }
    }

    /**
     * Unlike the file, the string must nest <interceptconfig> inside an outer root element, e.g.
     * <x><interceptconfig><base version="3"/></interceptconfig></x>: the parser first moves onto
     * the outer element, then scans its children. A null string, or one that fails to parse, still
     * yields a non-null InterceptInfo holding defaults or whatever was read before the error.
     */
    public static InterceptInfo parseConfig(final String xmlContent) {
        InterceptInfo config = new InterceptInfo();
        ColorLogger.info(TAG, "readFromString");
        if (xmlContent != null) {
            try {
                StringReader reader = new StringReader(xmlContent);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(reader);
                int type;
                while ((type = parser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                    // Do nothing.
                }
                // The loop stops at the outer root's end tag; each direct child is either consumed
                // by readFromXml or skipped whole, so nested tags never reach the name check.
                final int outerDepth = parser.getDepth();
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                        && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                    if (type != XmlPullParser.END_TAG && type != XmlPullParser.TEXT) {
                        final String tagName = parser.getName();
                        // Every matching child is read into the same InterceptInfo, so two
                        // <interceptconfig> children append their lists together and later base
                        // values overwrite earlier ones.
                        if (tagName.equals(TAG_CONFIG)) {
                            config.readFromXml(parser);
                        } else {
                            ColorLogger.error(TAG, "Unknown tag parsing ColorInterceptConfig : "
                                    + tagName);
                            XmlUtils.skipCurrentTag(parser);
                        }
                    }
                }
                reader.close();
            } catch (XmlPullParserException ex) {
                ColorLogger.error(TAG, "XmlPullParserException readLpw ");
            } catch (IOException e) {
                ColorLogger.error(TAG, "IOException readLpw");
            }
        }
        return config;
    }

    /**
     * Returns null when the parent directory cannot be made, the file cannot be created, or an
     * IOException occurs; an existing file is reused as is.
     */
    private static File createConfigFile(String path) {
        File result = null;
        File file = new File(path);
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        ColorLogger.warning(TAG, "initFile() " + path + " mkdirs() failed");
                        return result;
                    }
                }
            }
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    ColorLogger.error(TAG, "init file failed: file-" + path);
                    return result;
                }
            }
            result = file;
        } catch (IOException e) {
            ColorLogger.error(TAG, "can NOT create file : " + path);
        }
        return result;
    }

    /**
     * Returns the live object, not a copy, so later updateConfig calls change what callers already
     * hold.
     */
    public final InterceptInfo getConfig() {
        synchronized (lock) {
            return config;
        }
    }

    /**
     * Prints the scalars, then each domain and locale, then each rule with extra indent and, when
     * present, its filter dumped beneath it; prints nothing when no config was loaded.
     */
    public final void dump(PrintWriter pw, String[] args) {
        if (config != null) {
            pw.println();
            InterceptInfo info = config;
            pw.print("  "); pw.println("Version = " + info.version);
            pw.print("  "); pw.println("Support = " + info.support);
            pw.print("  "); pw.println("HttpTimeout = " + info.httpTimeout);
            for (DomainEntry domain : info.domains) {
                pw.print("  "); pw.println(domain.toString());
            }
            for (LocaleInfo localeInfo : info.locales) {
                pw.print("  "); pw.println(localeInfo.toString());
            }
            for (ColorRuleItem colorRuleItem : info.rules) {
                pw.print("  ");
                pw.print("    ");
                pw.println(colorRuleItem.toString());
                if (colorRuleItem.filter != null) {
                    colorRuleItem.filter.dump(new PrintWriterPrinter(pw), "    ");
                }
            }
        }
    }

    /**
     * An equal version is accepted: with current version 5, a new version 5 or 7 is copied, while
     * 4 is skipped. Returns false too when either config is null. Because copyFrom returns true
     * for any non-null input, every accepted update posts a disk write.
     */
    public final boolean updateConfig(InterceptInfo newConfig) {
        boolean updated = false;
        int curVersion = 0;
        int newVersion = 0;
        if (config != null && newConfig != null) {
            curVersion = config.version;
            newVersion = newConfig.version;
            ColorLogger.info(TAG, "updateIfNeed curVersion = " + curVersion
                    + " newVersion = " + newVersion);
            if (curVersion > newVersion) {
                ColorLogger.info(TAG,
                        "Skip the version : " + newVersion + "  that less than current version : "
                                + curVersion);
                return false;
            }
            synchronized (lock) {
                updated = config.copyFrom(newConfig);
                ColorLogger.info(TAG, "update intercept config update = " + updated);
                if (updated) {
                    ColorLogger.info(TAG, "scheduleWriteConfig");
                    BackgroundScheduler.getHandler().post(writeTask);
                }
            }
        }
        return updated;
    }

    /**
     * Rewrites the whole file as <interceptconfig> wrapping base, domain, locale and rule
     * elements; with a null config only the empty root is written.
     */
    public final void writeConfig() {
        if (mConfigFile != null) {
            ColorLogger.info(TAG,
                    "writeLpr mConfigFile : " + mConfigFile.getName());
            synchronized (lock) {
                try {
                    FileOutputStream fstr = new FileOutputStream(mConfigFile);
                    final BufferedOutputStream str = new BufferedOutputStream(fstr);
                    XmlSerializer serializer = new FastXmlSerializer();
                    serializer.setOutput(str, StandardCharsets.UTF_8.name());
                    serializer.startDocument(null, true);
                    serializer
                            .setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
                                    true);
                    serializer.startTag(null, TAG_CONFIG);
                    if (config != null) {
                        config.writeToXml(serializer);
                    }
                    serializer.endTag(null, TAG_CONFIG);
                    serializer.endDocument();
                    // The buffer is flushed first so every byte has reached the file stream before
                    // FileUtils.sync is applied to it.
                    str.flush();
                    FileUtils.sync(fstr);
                    str.close();
                } catch (IOException e) {
                    ColorLogger
                            .wtf("Unable to write package manager settings, current changes "
                                    + "will be lost at reboot", e);
                }
            }
        }
    }
}
