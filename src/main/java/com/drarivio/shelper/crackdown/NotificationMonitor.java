/*
 * Forwards notifications from two fixed packages to the manager, passing the posting package name
 * and notification id to CrackdownManager.requestCallNotification; notifications from any other
 * package are ignored.
 */
package com.drarivio.shelper.crackdown;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

final class NotificationMonitor extends NotificationListenerService {
    private CrackdownManager manager;

    NotificationMonitor(CrackdownManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusBarNotification) {
        String packageName = statusBarNotification.getPackageName();
        int id = statusBarNotification.getId();
        // TextUtils.equals tolerates a null package name, which simply matches neither.
        if (TextUtils.equals(packageName, "com.tencent.mobileqq") || TextUtils.equals(packageName, "com.tencent.mm")) {
            Log.d("OplusCrackdownManager", "onNotificationPosted() notificationPkg:" + packageName + ", notificationId = " + id);
            CrackdownManager.requestCallNotification(this.manager, packageName, id);
        }
    }
}
