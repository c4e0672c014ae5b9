/*
 * Treats each volume-change broadcast as a request for a call notification. It passes no package
 * and an id of -1, unlike NotificationMonitor, which passes the posting package and its
 * notification id.
 */
package com.drarivio.shelper.crackdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivio.shelper.crackdown.util.Logger;

final class VolumeReceiver extends BroadcastReceiver {
    private CrackdownManager manager;

    VolumeReceiver(CrackdownManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", intent.getAction())) {
            Logger.logDebug("OplusCrackdownManager", "onReceive: VOLUME_CHANGED_ACTION");
            CrackdownManager.requestCallNotification(this.manager, null, -1);
        }
    }
}
