/*
 * Thin wrapper over android.util.Log that prefixes tags with "CII_". Debug lines are written only
 * when either of two system properties was true at class load; the flags are static finals, so
 * changing the properties takes effect only in a new process.
 */
package com.drarivio.shelper.crackdown.util;

import android.os.SystemProperties;
import android.util.Log;

public final class Logger {
    private static final boolean assertPanic = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    private static final boolean debugLog = SystemProperties.getBoolean("debug.sys.shelper.log", false);

    public static int logDebug(String tag, String msg) {
        if (assertPanic || debugLog) {
            return Log.d("CII_" + tag, msg);
        }
        // Returns 0 when debug logging is off, in place of the byte count Log.d would give.
        return 0;
    }

    public static int logWtf(String tag, Throwable tr) {
        // Here the tag argument is passed as the message, and the plain "CII_" string is the log
        // tag.
        return Log.wtf("CII_", tag, tr);
    }

    public static int logInfo(String tag, String msg) {
        return Log.i("CII_" + tag, msg);
    }

    public static int logError(String tag, String msg) {
        return Log.e("CII_" + tag, msg);
    }
}
