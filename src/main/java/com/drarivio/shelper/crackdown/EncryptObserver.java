/*
 * Forwards each change under the watched privacy URIs to the manager as an encrypt-update request.
 * The refresh then runs on the manager's background looper instead of in onChange.
 */
package com.drarivio.shelper.crackdown;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.drarivio.shelper.crackdown.util.Logger;

final class EncryptObserver extends ContentObserver {
    private CrackdownManager manager;

    EncryptObserver(CrackdownManager manager, Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        Logger.logDebug("OplusCrackdownManager", "mEncryptObserver onChange:" + uri);
        manager.requestEncryptUpdate();
    }
}
