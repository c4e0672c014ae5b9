/*
 * Shows a notification for an activity start that was blocked because of the encrypt list, using
 * the notify id PrivacyUtils gives for that package. ActivityStartInterceptor posts it to the
 * manager's message handler, so this runs after the start decision has returned and outside the
 * interceptor's lock.
 */
package com.drarivio.shelper.crackdown;

import android.content.Intent;

import com.drarivio.shelper.crackdown.util.Logger;
import com.drarivio.shelper.crackdown.util.PrivacyUtils;

final class EncryptAbortRunnable implements Runnable {
    private ActivityStartInterceptor controller;
    private Intent intent;
    private String pkg;

    EncryptAbortRunnable(ActivityStartInterceptor controller, Intent intent, String pkg) {
        this.controller = controller;
        this.intent = intent;
        this.pkg = pkg;
    }

    @Override
    public final void run() {
        Logger.logInfo("OplusCrackdownManager", "abortForEncrypt, intent:" + this.intent);
        PrivacyUtils.showCallNotification(this.controller.manager.context, this.intent, this.pkg, true, PrivacyUtils.getNotifyIdForPackage(this.pkg));
    }
}
