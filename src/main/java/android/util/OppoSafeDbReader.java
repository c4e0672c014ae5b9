/*
 * Process-wide instance created lazily with double-checked locking on a volatile field, so
 * concurrent first calls share one object; starting its thread does nothing and every user check
 * reports false.
 */
package android.util;

import android.content.Context;

public final class OppoSafeDbReader {
    private static volatile OppoSafeDbReader sInstance = null;

    public static OppoSafeDbReader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OppoSafeDbReader.class) {
                if (sInstance == null) {
                    sInstance = new OppoSafeDbReader();
                }
            }
        }
        return sInstance;
    }

    public final void startThread() {
    }

    public final boolean isUserOpen(String str) {
        return false;
    }
}
