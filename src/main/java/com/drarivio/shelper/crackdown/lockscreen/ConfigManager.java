/*
 * Holds the lock-screen restriction config in memory and keeps it persisted as XML at a private
 * prefs-file path. At construction it reads that file; if the result has version 0, it takes the
 * higher-versioned of a bundled asset and a content-provider row, applies it and schedules a
 * background write. Later provider updates arrive through updateConfig and are applied only when
 * their version is not lower than the current one. The single config object is updated in place
 * under the lock, which also guards file reads and writes; writes run on the ColorBgThread handler
 * through ConfigWriteRunnable.
 */
package com.drarivio.shelper.crackdown.lockscreen;

import android.content.Context;
import android.database.Cursor;
import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Xml;

import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;

import com.drarivio.shelper.crackdown.util.ColorBgThread;
import com.drarivio.shelper.crackdown.util.Logger;
import com.drarivio.shelper.crackdown.util.PrivacyUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class ConfigManager {
    /**
     * Never reassigned; loads and updates are copied into it through updateInfo, so references
     * handed out by getConfig keep seeing changes.
     */
    private LockScreenRestrictInfo config = new LockScreenRestrictInfo();
    private Context context;
    private File configFile;
    /**
     * Guards in-place config updates and the config file reads and writes.
     */
    private Object lock = new Object();
    /**
     * One shared runnable; each scheduleWrite posts it again, queuing another full rewrite.
     */
    private Runnable writer = new ConfigWriteRunnable(this);

    public ConfigManager(Context context) {
        this.context = context;
        // The path is used directly by readConfigFile and writeConfig.
        this.configFile = context.getSharedPrefsFile("lockscreen_restrict_config");
        // Runs on the constructing thread, including the asset and provider reads.
        loadConfig();
    }

    /**
     * Returns a fresh info, filled as far as parsing got, when the file is null, missing or
     * malformed; errors are only logged.
     */
    private LockScreenRestrictInfo readConfigFile(File file) {
        LockScreenRestrictInfo configInfo = new LockScreenRestrictInfo();
        synchronized (this.lock) {
            if (file != null) {
                Logger.logInfo("OplusLockScreenRestrictConfig", "readLpw file = " + file.getAbsolutePath());
                try (FileInputStream fin = new FileInputStream(file)) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(fin, StandardCharsets.UTF_8.name());
                    int eventType;
                    // Skips the prolog to the root element, which writeConfig writes as
                    // crackdownconfig, and readFromXml starts from there.
                    do {
                        eventType = parser.next();
                    } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
                    configInfo.readFromXml(parser);
                } catch (XmlPullParserException e) {
                    Logger.logError("OplusLockScreenRestrictConfig", "XmlPullParserException readLpw ");
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.logError("OplusLockScreenRestrictConfig", "IOException readLpw");
                }
            } else {
                Logger.logError("OplusLockScreenRestrictConfig", "readLpw null file");
            }
        }
        return configInfo;
    }

    /**
     * Unlike readConfigFile, this expects crackdownconfig elements as children of the root
     * element; it returns a fresh info for null input or on a parse error.
     */
    private static LockScreenRestrictInfo parseConfig(String config) {
        Logger.logInfo("OplusLockScreenRestrictConfig", "readFromString");
        LockScreenRestrictInfo configInfo = new LockScreenRestrictInfo();
        if (config != null) {
            try {
                StringReader sr = new StringReader(config);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(sr);
                int eventType;
                do {
                    eventType = parser.next();
                } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
                // depth is the root's depth, so the loop stops at the root's end tag and only its
                // children are examined.
                int depth = parser.getDepth();
                while (true) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.END_DOCUMENT || (eventType == XmlPullParser.END_TAG && parser.getDepth() <= depth)) {
                        break;
                    } else if (!(eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.TEXT)) {
                        // Only start tags reach here: each crackdownconfig child is read into the
                        // same info, and any other child is skipped whole.
                        String tagName = parser.getName();
                        if (tagName.equals("crackdownconfig")) {
                            configInfo.readFromXml(parser);
                        } else {
                            Logger.logError("OplusLockScreenRestrictConfig", "Unknown tag parsing ColorInterceptConfig : " + tagName);
                            XmlUtils.skipCurrentTag(parser);
                        }
                    }
                }
                sr.close();
            } catch (XmlPullParserException e) {
                Logger.logError("OplusLockScreenRestrictConfig", "XmlPullParserException readLpw ");
            } catch (IOException e) {
                Logger.logError("OplusLockScreenRestrictConfig", "IOException readLpw");
            }
        }
        return configInfo;
    }

    /**
     * Returns the xml column of the first row whose filtername matches, or null when there is no
     * row or the query throws.
     */
    private String queryProviderXml(String filterName) {
        Cursor cursor = null;
        String xml = null;
        Logger.logInfo("OplusLockScreenRestrictConfig", "getDataXmlFromProvider filterName = " + filterName);
        String[] projection = new String[]{"xml"};
        try {
            cursor = this.context.getContentResolver().query(PrivacyUtils.UPDATE_LIST_URI, projection, "filtername=\"" + filterName + "\"", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex("xml");
                cursor.moveToNext();
                xml = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return xml;
    }

    /**
     * Reads the whole asset in 1024-byte chunks and decodes it with the platform default charset;
     * returns null for an empty path or on any IOException.
     */
    private String readAssetXml(String xmlPath) {
        String result = null;
        if (!TextUtils.isEmpty(xmlPath)) {
            try {
                InputStream in = this.context.getAssets().open(xmlPath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byteArrayOutputStream.close();
                in.close();
                result = byteArrayOutputStream.toString();
            } catch (IOException e) {
                Logger.logError("OplusLockScreenRestrictConfig", "getDataFromAssert excetion");
                e.printStackTrace();
            }
        }
        return result;
    }

    private void loadConfig() {
        LockScreenRestrictInfo configInFile = readConfigFile(this.configFile);
        boolean write = false;
        // Without a saved config, take the newer of the bundled and the provider config.
        if (configInFile.version == 0) {
            String dataAsset = readAssetXml("lockscreen_restrict_configxml");
            String dataProvider = queryProviderXml("sys_traffic_protecter_config_list");
            LockScreenRestrictInfo configInAsset = parseConfig(dataAsset);
            LockScreenRestrictInfo configInProvider = parseConfig(dataProvider);
            // The higher version wins: asset 3 against provider 5 gives the provider, asset 5
            // against provider 3 gives the asset, and a tie goes to the provider because the
            // comparison is strict. If both are 0, the file's result is kept and nothing is
            // written.
            if (configInAsset.version != 0 || configInProvider.version != 0) {
                if (configInAsset.version > configInProvider.version) {
                    configInProvider = configInAsset;
                }
                write = true;
                configInFile = configInProvider;
            }
        }
        synchronized (this.lock) {
            this.config.updateInfo(configInFile);
        }
        // Posted only once this.config holds the new config, which the background write reads
        // under the lock.
        if (write) {
            scheduleWrite();
        }
    }

    /**
     * Writes happen on the ColorBgThread handler, off the caller's thread.
     */
    private void scheduleWrite() {
        Logger.logInfo("OplusLockScreenRestrictConfig", "scheduleWriteConfig");
        ColorBgThread.getHandler().post(this.writer);
    }

    /**
     * Returns the shared instance, not a copy, so callers see later in-place updates.
     */
    public final LockScreenRestrictInfo getConfig() {
        synchronized (this.lock) {
            return this.config;
        }
    }

    /**
     * Reads the config without taking the lock.
     */
    public final void dump(PrintWriter pw, String[] args, String prefix) {
        if (this.config != null) {
            this.config.dump(pw, prefix);
        }
    }

    /**
     * Only the one filter key is acted on, and a null provider result leaves the config untouched.
     */
    public final void updateConfig(String filterName) {
        Logger.logDebug("OplusLockScreenRestrictConfig", "updateConfigFromRus key = " + filterName);
        if ("sys_traffic_protecter_config_list".equals(filterName)) {
            String providerXml = queryProviderXml(filterName);
            if (providerXml != null) {
                LockScreenRestrictInfo configNew = parseConfig(providerXml);
                int newVersion = configNew.version;
                int oldVersion = this.config.version;
                // Equal versions are not skipped: with a current version of 5, a new version of 4
                // is skipped, while 5 goes to updateInfo, whose result decides whether a write is
                // queued.
                if (this.config == null || oldVersion > newVersion) {
                    Logger.logInfo("OplusLockScreenRestrictConfig", "Skip the version : " + newVersion + "  that less than current version : " + oldVersion);
                } else {
                    synchronized (this.lock) {
                        if (this.config.updateInfo(configNew)) {
                            scheduleWrite();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites the whole file under the lock so the config cannot change mid-write;
     * FileOutputStream truncates the old contents first.
     */
    public final void writeConfig() {
        if (this.configFile != null) {
            Logger.logInfo("OplusLockScreenRestrictConfig", "writeLpr mConfigFile : " + this.configFile.getName());
            synchronized (this.lock) {
                try {
                    FileOutputStream fstr = new FileOutputStream(this.configFile);
                    BufferedOutputStream str = new BufferedOutputStream(fstr);
                    XmlSerializer serializer = new FastXmlSerializer();
                    serializer.setOutput(str, StandardCharsets.UTF_8.name());
                    serializer.startDocument(null, true);
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    serializer.startTag(null, "crackdownconfig");
                    if (this.config != null) {
                        this.config.writeToXml(serializer);
                    }
                    serializer.endTag(null, "crackdownconfig");
                    serializer.endDocument();
                    // Flushes the buffer and syncs the file descriptor before closing, so the data
                    // reaches storage rather than staying in caches.
                    str.flush();
                    FileUtils.sync(fstr);
                    str.close();
                } catch (IOException e) {
                    // A failed write is only logged, and the in-memory config stays as it is.
                    Logger.logWtf("Unable to write package manager settings, current changes will be lost at reboot", e);
                }
            }
        }
    }

    /**
     * Replaces the encrypt list and switch with the current values from PrivacyUtils; it schedules
     * no write and takes no lock.
     */
    public final void refreshEncryptState() {
        if (this.context == null) {
            Logger.logError("OplusLockScreenRestrictConfig", "updateEncryptState not init!");
        } else if (this.config != null) {
            this.config.encryptList.clear();
            this.config.encryptList.addAll(PrivacyUtils.getEncryptPackages(this.context));
            this.config.encryptSwitch = PrivacyUtils.isProtectedSwitchOn(this.context);
        }
    }

    /**
     * True only when the switch is on and at least one package is listed.
     */
    public final boolean hasEncryptList() {
        return this.config != null && this.config.encryptSwitch && !this.config.encryptList.isEmpty();
    }

    public final boolean isRestrictEnabled() {
        return this.config != null && this.config.enforce;
    }
}
